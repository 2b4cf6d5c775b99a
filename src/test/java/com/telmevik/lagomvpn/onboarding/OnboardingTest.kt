/*
 * Runs the first-launch onboarding screen under Robolectric with a graph built from
 * onboardingModule and billingModule. The navigation callbacks only record their target in
 * navigatedTo, and each test polls that field together with token and preference state. Tokens are
 * seeded in setUp, so a test can tell whether onboarding logged the user out or kept the session.
 * The selected region, which a test stores directly, decides which onboarding path runs.
 */
package com.telmevik.lagomvpn.onboarding

import android.Manifest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.fenvimex.lagomvpn.billing.di.billingModule
import com.telmevik.lagomvpn.auth.AuthKoin
import com.telmevik.lagomvpn.auth.setAppContent
import com.telmevik.lagomvpn.data.TokenStorage
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import com.telmevik.lagomvpn.data.prefs.UserPreferencesStore
import com.telmevik.lagomvpn.onboarding.di.onboardingModule
import com.telmevik.lagomvpn.onboarding.ui.OnboardingScreen
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The first-launch onboarding: the screen with its view model from onboardingModule, the backend stand-in behind it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OnboardingTest {
    @get:Rule
    val compose = createComposeRule()
    /**
     * Built in setUp rather than at construction, so each test starts a new graph.
     */
    private lateinit var koin: AuthKoin
    /**
     * These getters resolve from the current graph on every access, so they always use the graph
     * that setUp started.
     */
    private val tokens get() = get<TokenStorage>(TokenStorage::class.java)
    private val regions get() = get<RegionPreferencesStore>(RegionPreferencesStore::class.java)
    private val userPreferences get() = get<UserPreferencesStore>(UserPreferencesStore::class.java)
    /**
     * Holds the most recent navigation target; it stays null until a callback fires.
     */
    private var navigatedTo: String? = null

    @Before
    fun setUp() {
        // Play billing answers unavailable here: no region detected
        koin = AuthKoin(onboardingModule, billingModule)
        // Seeded so the tests can check whether onboarding clears the session (first test) or
        // keeps it (second).
        tokens.saveTokens("access-1", "refresh-1")
    }

    @After
    fun tearDown() = koin.stop()

    /**
     * Polls up to 100 times at 50 ms, about 5 s, letting Compose settle between tries, then
     * asserts the condition so that a timeout fails the test.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(100) { if (!condition()) Thread.sleep(50).also { compose.waitForIdle() } }
        assertTrue(condition())
    }

    private fun show(afterAuthCohort: Boolean) = compose.setAppContent {
        OnboardingScreen(
            isOnboardingAfterAuthCohort = afterAuthCohort, isLoginCohort = true, isMandatoryLoginCohort = false,
            onTermsOfUseClicked = {}, onPrivacyPolicyClicked = {},
            onNavigateToLogin = { navigatedTo = "login" },
            onNavigateToRegionSelection = { navigatedTo = "region" },
            onNavigateToPaywall = { navigatedTo = "paywall" },
        )
    }

    private fun skip() {
        waitFor { compose.onAllNodesWithText("Skip").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Skip").performClick()
    }

    @Test
    fun firstLaunchLogsOutAsksForTheRegionThenCompletesIntoLoginForTheLoginCohort() {
        // Fresh preferences count as a first run.
        assertTrue(userPreferences.isFirstRun())
        show(afterAuthCohort = false)
        // For a first run outside the after-auth cohort, onboarding drops the tokens and sends the
        // user to region selection.
        waitFor { navigatedTo == "region" && !tokens.hasAccessToken() }

        // Stores the region directly, in place of the region selection screen.
        runBlocking { regions.setSelectedRegionCode("DE") }
        skip()

        waitFor { navigatedTo == "login" }
        // Finishing onboarding clears the first-run flag.
        assertFalse(userPreferences.isFirstRun())
    }

    @Test
    fun theAfterAuthCohortKeepsItsSessionAndGoesToThePaywall() {
        runBlocking { regions.setSelectedRegionCode("DE") }
        show(afterAuthCohort = true)
        skip()

        waitFor { navigatedTo == "paywall" }
        assertEquals("access-1", tokens.getAccessToken())
    }

    @Test
    fun inRussiaTheShortOnboardingAsksForNotificationsOnItsSecondPageThenGoesOn() {
        runBlocking { regions.setSelectedRegionCode("RU") }
        // Granted before the screen is shown, so the notification request resolves as allowed.
        shadowOf(koin.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS) // the user allows them
        show(afterAuthCohort = false)
        waitFor { compose.onAllNodesWithText("Continue").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Continue").performClick()
        val allow = compose.onAllNodesWithText("Allow notifications") // the second, last page's button (the first page keeps its own off screen)
        // Both pages' buttons are in the semantics tree, and the page held off screen has a
        // negative left edge, so the test waits for a button that is on screen.
        waitFor { allow.fetchSemanticsNodes().any { it.boundsInRoot.left >= 0 } }
        allow[allow.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.left >= 0 }].performSemanticsAction(SemanticsActions.OnClick)
        waitFor { navigatedTo == "login" }
        assertFalse(userPreferences.isFirstRun())
    }
}
