/*
 * Hosts legalNavGraph inside a minimal NavHost whose start is an empty "from" destination. The
 * test navigates into legal_graph, expects the terms to show, then opens the privacy policy. It
 * then taps the toolbar's back button and checks that navigation returns to the terms route and
 * that the policy has left the composition.
 */
package com.telmevik.lagomvpn.onboarding.content

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.telmevik.lagomvpn.legalNavGraph
import com.telmevik.lagomvpn.navigation.NavigationRoutes
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The terms of use and the privacy policy as the app's legal_graph shows them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the documents need no app graph
class LegalScreensTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun theLegalGraphOpensOnTheTermsAndBackLeavesThePrivacyPolicy() {
        // Assigned inside setContent and read later from runOnIdle.
        lateinit var nav: NavHostController
        compose.setContent {
            nav = rememberNavController()
            // The empty "from" start sits outside the legal graph, so navigating to legal_graph
            // pushes it on top.
            AppTheme { NavHost(nav, startDestination = "from") { composable("from") {}; legalNavGraph(nav) } }
        }
        // Navigation runs inside runOnIdle, so it happens on the UI thread after composition has
        // settled.
        compose.runOnIdle { nav.navigate("legal_graph") }
        compose.onNodeWithText("Terms of Use").assertExists()
        compose.runOnIdle { nav.navigate(NavigationRoutes.PRIVACY_POLICY_SCREEN) }
        compose.onNodeWithText("Privacy Policy").assertExists()

        // a moment after the device's start: the toolbar's debounced click turns down taps in its first 300 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        compose.onNodeWithContentDescription("Back").performClick()
        // The route is read inside runOnIdle, after the pop has been processed.
        compose.runOnIdle { assertEquals("terms_of_use_screen", nav.currentDestination?.route) }
        // Zero matching nodes shows that the popped screen has left the composition, not just
        // moved out of view.
        assertEquals(0, compose.onAllNodesWithText("Privacy Policy").fetchSemanticsNodes().size)
    }
}
