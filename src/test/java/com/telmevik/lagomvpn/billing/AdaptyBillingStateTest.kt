/*
 * Builds an AdaptyBillingState over BillingTestApp's Koin objects and reports which paywall it
 * settles on for a placement and region. Test paywalls are set per placement, and the Adapty SDK
 * is activated only after the first check. The Varioqub adapty flag is switched off last. tearDown
 * cancels the state's scope and fetches the config again with the flag cleared, so the next test
 * does not inherit it.
 */
package com.telmevik.lagomvpn.billing

import android.app.Application
import com.adapty.Adapty
import com.adapty.models.AdaptyConfig
import com.adapty.models.AdaptyPaywall
import com.fenvimex.lagomvpn.billing.region.BillingRegionProvider
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import com.telmevik.lagomvpn.varioqub.ExperimentFetcherImpl
import com.yandex.varioqub.appmetricaadapter.AppMetricaAdapter
import com.yandex.varioqub.config.Varioqub
import com.yandex.varioqub.config.VarioqubSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The choice between the Adapty and the native paywall, with the app's Koin graph behind it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdaptyBillingStateTest {
    private val app = BillingTestApp()
    /**
     * The scope given to every AdaptyBillingState; tearDown cancels whatever they left running.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    @After
    fun tearDown() {
        scope.cancel()
        System.clearProperty("varioqub.adapty")
        ExperimentFetcherImpl().fetchConfig { _, _ -> }
        app.stop()
    }

    /** "adapty", "native", or "loading" when neither is chosen. */
    private fun paywall(placement: String = "settings", region: String? = "DE"): String {
        // The region is written before the state is built, so it can read the region when it
        // connects.
        runBlocking { app.get<RegionPreferencesStore>().setSelectedRegionCode(region) }
        val state = AdaptyBillingState(app.get(), app.get<BillingRegionProvider>(), app.get(), scope, placement, "en")
        state.connect()
        // This waits up to 5 s for a choice; if none comes, the result is "loading".
        app.idleUntil(seconds = 5) { state.shouldShowAdaptyPaywall || state.shouldShowNativePaywall }
        return if (state.shouldShowAdaptyPaywall) "adapty" else if (state.shouldShowNativePaywall) "native" else "loading"
    }

    @Test
    fun adaptyPaywallOnlyWhenEveryConditionHolds() {
        Adapty.setPaywallForTest(AdaptyPaywall("settings", hasViewConfiguration = true))
        Adapty.setPaywallForTest(AdaptyPaywall("profile", hasViewConfiguration = false))
        // The first check runs before Adapty.activate, so the native paywall is chosen.
        assertEquals("native", paywall())  // SDK not activated
        Adapty.activate(app.context, AdaptyConfig.Builder("key").build())

        assertEquals("adapty", paywall())
        // With no region known, Adapty is still chosen.
        assertEquals("adapty", paywall(region = null))  // region unknown and Play billing unavailable
        assertEquals("native", paywall(region = "RU"))
        // A placement with no test paywall set gets the native one.
        assertEquals("native", paywall(placement = "manual-call"))
        assertEquals("native", paywall(placement = "profile"))  // no view configuration

        Varioqub.init(VarioqubSettings.Builder("client").build(), AppMetricaAdapter(app.context), app.context)
        System.setProperty("varioqub.adapty", "2_off")
        // The fetch runs after the property is set, so the fetcher reads "2_off" before the last
        // check.
        ExperimentFetcherImpl().fetchConfig { _, _ -> }
        assertEquals("native", paywall())
    }
}
