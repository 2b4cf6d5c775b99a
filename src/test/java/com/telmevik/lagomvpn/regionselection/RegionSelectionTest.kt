/*
 * Composes RegionSelectionScreen outside onboarding with a new AuthKoin graph per test, then
 * searches, picks a country and confirms. The list is built and the choice saved off the main
 * thread, so waitFor polls in real time. The saved choice is then read back from
 * RegionPreferencesStore in the same graph.
 */
package com.telmevik.lagomvpn.regionselection

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.telmevik.lagomvpn.auth.AuthKoin
import com.telmevik.lagomvpn.auth.setAppContent
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The settings flow of region selection: the screen with its view model from regionselectionModule. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RegionSelectionTest {
    @get:Rule
    val compose = createComposeRule()
    private lateinit var koin: AuthKoin

    @Before
    fun setUp() {
        // One graph per test, stopped in tearDown, so a region saved here is not seen by another
        // test.
        koin = AuthKoin(regionselectionModule)
    }

    @After
    fun tearDown() = koin.stop()

    /** The list is built and the choice saved off the main thread, on real time. */
    private fun waitFor(condition: () -> Boolean) {
        // Up to 100 checks 50 ms apart, about five seconds, before the final assertion decides.
        repeat(100) { if (!condition()) Thread.sleep(50).also { compose.waitForIdle() } }
        assertTrue(condition())
    }

    @Test
    fun searchNarrowsTheListAndContinueSavesTheChosenRegion() {
        var closed = false
        compose.setAppContent { RegionSelectionScreen(fromOnboarding = false, onBackClick = { closed = true }) }
        waitFor { compose.onAllNodesWithText("Argentina").fetchSemanticsNodes().isNotEmpty() }
        // There is no Continue button while nothing is chosen.
        compose.onAllNodesWithText("Continue").assertCountEquals(0)

        // The query has a leading space and is lowercase, yet Germany must still match and
        // Argentina must drop out.
        compose.onNodeWithText("Search for a country").performTextInput(" germ")
        compose.onAllNodesWithText("Argentina").assertCountEquals(0)
        compose.onNodeWithText("Germany").performClick()
        compose.onNodeWithText("Continue").performClick()

        waitFor { closed }
        // The stored value is the code DE, not the displayed country name.
        assertEquals("DE", get<RegionPreferencesStore>(RegionPreferencesStore::class.java).selectedRegionCode)
    }
}
