/*
 * Drives the Compose login screen under Robolectric at a phone's screen size. The koin field
 * builds the graph with loginModule when the test instance is created, and tearDown stops it, so
 * each test gets a fresh graph. The test taps through the e-mail entry, types a malformed address,
 * and checks that the error sheet appears and then closes on back.
 */
package com.telmevik.lagomvpn.onboarding

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso
import com.telmevik.lagomvpn.auth.AuthKoin
import com.telmevik.lagomvpn.auth.setAppContent
import com.telmevik.lagomvpn.onboarding.di.loginModule
import com.telmevik.lagomvpn.onboarding.ui.LoginScreen
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The login screen with its view model from loginModule in the app's graph, the backend stand-in behind. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, qualifiers = "w411dp-h891dp") // a phone's screen: the form sits at its bottom
class LoginScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private val koin = AuthKoin(loginModule)

    @After
    fun tearDown() = koin.stop()

    /**
     * Checks for the text without asserting, so it can be polled inside waitUntil.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aMalformedEmailOpensTheEmailErrorSheetWhichClosesWithItsError() {
        compose.setAppContent {
            LoginScreen(
                flowType = "", postPaid = false, profileShare = false, isMandatoryLoginCohort = false,
                onPrivacyPolicyClicked = {}, onTermsOfUseClicked = {}, onNavigateBack = {}, onNavigateToSupport = {}, onNavigateToMain = {},
            )
        }
        // Each step waits up to 5000 ms for its node, because the UI changes asynchronously after
        // a tap.
        compose.waitUntil(5_000) { shown("Continue with e-mail") }
        compose.onNodeWithText("Continue with e-mail").performClick()
        // The e-mail field is found by its set-text action rather than by a label.
        compose.waitUntil(5_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // This address has no dot after the @, and the validation rejects such an address.
        compose.onNode(hasSetTextAction()).performTextInput("new@mail")
        compose.onNodeWithText("Continue").performClick()
        compose.waitUntil(5_000) { shown("Invalid e-mail") }

        Espresso.pressBack() // the sheet is dismissed
        compose.waitUntil(5_000) { !shown("Invalid e-mail") }
    }
}
