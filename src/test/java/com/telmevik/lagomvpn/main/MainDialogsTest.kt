/*
 * Checks MainViewModel's update prompt and personal banner for a signed-in free user. Remote
 * config values and Varioqub flags are given as system properties before the view model is built,
 * and tearDown clears them because they are JVM-wide. A higher remote version asks for an update,
 * an equal one does not, and the prize cohort gets the banner.
 */
package com.telmevik.lagomvpn.main

import android.app.Activity
import android.app.Application
import backend.issueTokens
import backend.newUser
import com.telmevik.lagomvpn.billing.BillingTestApp
import com.telmevik.lagomvpn.data.TokenStorage
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore
import com.telmevik.lagomvpn.main.domain.model.AppVersionVariant
import com.telmevik.lagomvpn.promo.di.promoModule
import com.telmevik.lagomvpn.promo.ui.BannerState
import com.telmevik.lagomvpn.reports.di.reportsModule
import com.telmevik.lagomvpn.varioqub.ExperimentFetcherImpl
import com.yandex.varioqub.appmetricaadapter.AppMetricaAdapter
import com.yandex.varioqub.config.Varioqub
import com.yandex.varioqub.config.VarioqubSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The main screen's dialogs: update needed, rating and feedback, the personal banner. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainDialogsTest {
    private val app = BillingTestApp().also { loadKoinModules(listOf(promoModule, reportsModule)) }

    @After fun tearDown() {
        // Left set, these would reach the next test's remote config and experiments.
        listOf("remoteconfig.app_version", "remoteconfig.install_link", "varioqub.gamification_02_suumer_prize")
            .forEach { System.clearProperty(it) }
        app.stop()
    }

    /** A signed-in free user's main view model, with the remote config's [appVersion]. */
    private fun viewModel(appVersion: String? = null): MainViewModel {
        // Without appVersion the property stays unset.
        appVersion?.let { System.setProperty("remoteconfig.app_version", it) }
        System.setProperty("remoteconfig.install_link", "https://example.com/apk")
        val user = app.backend.newUser(email = "a@b.com")
        app.backend.issueTokens(user).let { (access, refresh) -> app.get<TokenStorage>().saveTokens(access, refresh) }
        // Waits until the install link from the remote config reaches the view state before the
        // test reads it.
        return app.get<MainViewModel>().also { vm -> assertTrue(app.idleUntil { vm.viewState.value.installLink != null }) }
    }

    // The app is 0.20-mobile: a higher remote version, minor or major, asks for the update.
    @Test fun anOlderAppIsAskedToUpdate() = assertEquals(AppVersionVariant.NOT_ACTUAL, viewModel("1.0").viewState.value.appVersionVariant)

    @Test fun aCurrentAppIsNotAskedToUpdate() = assertEquals(AppVersionVariant.ACTUAL, viewModel("0.20").viewState.value.appVersionVariant)

    @Test
    fun aFreeUserInThePrizeCohortSeesThePersonalBanner() {
        // Varioqub is initialised and the flag is set before fetchConfig, so the fetch puts the
        // user in the prize cohort before the view model is created.
        Varioqub.init(VarioqubSettings.Builder("client").build(), AppMetricaAdapter(app.context), app.context)
        System.setProperty("varioqub.gamification_02_suumer_prize", "1_active")
        ExperimentFetcherImpl().fetchConfig { _, _ -> }
        val vm = viewModel()
        assertTrue(app.idleUntil { vm.viewState.value.bannerState is BannerState.Success })
        // The banner's title comes from the backend for this cohort.
        assertEquals("Try PRO", (vm.viewState.value.bannerState as BannerState.Success).banner.title)
    }
}
