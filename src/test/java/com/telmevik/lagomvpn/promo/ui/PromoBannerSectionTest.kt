/*
 * Renders PromoBannerSection for the main screen from a list of PromoBannerConfig held in a
 * mutable state, and checks the show limits and dismissals that PromoBannerPrefsStore records.
 * Replacing placement.value composes the section afresh under a new key, which stands for
 * reopening the screen. The store is read directly through hidden, with ids of the form main_id_
 * plus the banner id. Every check waits in real time, because images load and prefs are written
 * asynchronously.
 */
package com.telmevik.lagomvpn.promo.ui

import android.app.Application
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.imageDecoderEnabled
import com.telmevik.lagomvpn.data.prefs.PromoBannerPrefsStore
import com.telmevik.lagomvpn.remote_config.data.model.PromoBannerConfig
import com.telmevik.lagomvpn.remote_config.data.model.PromoBannerPlacementConfig
import com.telmevik.lagomvpn.subscription.AppKoin
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.compose.KoinContext
import org.koin.core.context.GlobalContext
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Remote-config banners through PromoBannerSection: a show counts once the image is in; a limit or a dismissal hides it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PromoBannerSectionTest {
    @get:Rule(order = 0)
    val app = AppKoin(remoteConfig = false) // no Firebase: its Sessions SDK reports activity lifecycles to a service Robolectric leaves unbound
    // the activity ends before the app's graph stops
    @get:Rule(order = 1)
    val compose = createComposeRule()
    /**
     * Lazy so the store is taken from Koin only after the AppKoin rule has started the graph.
     */
    private val prefs by lazy { get<PromoBannerPrefsStore>(PromoBannerPrefsStore::class.java) }
    // each new value is a new composition of the section, as when its screen opens again
    private val placement = mutableStateOf<List<PromoBannerConfig>>(emptyList())

    /**
     * SingletonImageLoader holds one process-wide Coil loader, so it is replaced before setContent
     * so that the section's images use it.
     */
    private fun start(vararg configs: PromoBannerConfig) {
        // Robolectric's bitmaps come from BitmapFactory; ImageDecoder has no stand-in there
        @Suppress("OPT_IN_USAGE")
        SingletonImageLoader.setUnsafe(ImageLoader.Builder(app.context).imageDecoderEnabled(false).build())
        app.activateMetrics()
        placement.value = configs.toList()
        compose.setContent {
            KoinContext(GlobalContext.get()) { AppTheme {
                // Keying on the list makes a changed list dispose the old section and compose a
                // new one, so per-composition state starts over.
                key(placement.value) {
                    val banners = PromoBannerPlacementConfig(placement.value).toDisplayBanners("main")
                    PromoBannerSection(banners, screen = "main", sub = "free", autoScrollIntervalMs = null)
                }
            } }
        }
    }

    /**
     * now defaults to the current time. Passing a later time asks whether the banner would still
     * be hidden at that moment.
     */
    private fun hidden(id: String, config: PromoBannerConfig, now: Long = System.currentTimeMillis()) =
        runBlocking { prefs.isBannerHidden(id, config.maxShows, config.reshowAfterDays, now) }

    /**
     * Banners are found by their title used as content description. fetchSemanticsNodes returns an
     * empty list rather than throwing when nothing matches.
     */
    private fun shown(title: String) = compose.onAllNodes(hasContentDescription(title)).fetchSemanticsNodes().isNotEmpty()

    /** Opens the placement again beside an unlimited banner; once that one shows, the others were judged. */
    private fun reopenBesideFresh(config: PromoBannerConfig) {
        // The fresh copy has no show limit and no reshow delay, and its different id keeps its
        // shows counted apart from the banner under test.
        placement.value = listOf(config, config.copy(title = "Fresh", id = "fresh", maxShows = null, reshowAfterDays = null))
        compose.waitUntil(10_000) { shown("Fresh") }
    }

    @Test
    fun aBannerOverItsShowLimitOrDismissedIsNotShownAgain() {
        // With maxShows = 1, the first counted display uses up the limit.
        val limited = PromoBannerConfig(isEnabled = true, imageUrl = "${app.backend.baseUrl}_stub/banner.png", title = "Limited", maxShows = 1, id = "a")
        start(limited)
        // The show is counted only after the image loads, so the wait is on the store turning the
        // banner hidden rather than on the screen.
        compose.waitUntil(10_000) { hidden("main_id_a", limited) }
        // The banner stays visible in the current composition; the limit only takes effect at the
        // next one.
        assertTrue(shown("Limited"))
        reopenBesideFresh(limited)
        assertFalse(shown("Limited"))

        // No show limit and a seven-day reshow delay, so only the dismissal should hide this
        // banner, and only for that period.
        val closable = limited.copy(title = "Closable", maxShows = null, isDismissible = true, id = "b", reshowAfterDays = 7)
        placement.value = listOf(closable)
        compose.waitUntil(10_000) { shown("Closable") }
        compose.onNodeWithContentDescription("Dismiss banner").performClick()
        // The wait needs both the banner gone from the screen and the dismissal written to the
        // store.
        compose.waitUntil(5_000) { !shown("Closable") && hidden("main_id_b", closable) }
        reopenBesideFresh(closable)
        assertFalse(shown("Closable"))
        // At 8 * 86_400_000 ms past now, eight days later, the seven-day delay has passed, so the
        // store no longer counts the banner hidden.
        assertFalse(hidden("main_id_b", closable, System.currentTimeMillis() + 8 * 86_400_000L))
    }
}
