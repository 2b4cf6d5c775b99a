/*
 * Starts up the app process: non-main processes get only MMKV, while the main process sets up
 * localization, a forced dark theme, Firebase, MMKV, AppMetrica with Varioqub and the Koin
 * container, in that order, on the main thread. Koin-injected fields resolve lazily, so they are
 * first touched only after startKoin. Slower work then runs on an IO coroutine: push and Sentry,
 * creation of the preference stores, activation of cached Varioqub config, the Adapty SDK, and a
 * remote refresh of environment values whose failure is only logged.
 */
package com.telmevik.lagomvpn

import android.app.Application
import android.app.UiModeManager
import android.os.Build
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import com.adapty.Adapty
import com.adapty.models.AdaptyConfig
import com.adapty.utils.AdaptyLogLevel
import com.adapty.utils.FileLocation
import com.fenvimex.lagomvpn.billing.di.billingModule
import com.google.firebase.FirebaseApp
import com.telmevik.lagomvpn.about_app.aboutAppModule
import com.telmevik.lagomvpn.analytics.di.analyticsModule
import com.telmevik.lagomvpn.auth.domain.SessionCleanupCoordinator
import com.telmevik.lagomvpn.cancelsubscription.di.cancelSubscriptionModule
import com.telmevik.lagomvpn.data.AppLaunchTracker
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore
import com.telmevik.lagomvpn.data.prefs.PaymentStore
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import com.telmevik.lagomvpn.data.prefs.UserPreferencesStore
import com.telmevik.lagomvpn.deeplink.deeplinkModule
import com.telmevik.lagomvpn.di.dataModule
import com.telmevik.lagomvpn.di.mainActivityModule
import com.telmevik.lagomvpn.di.mainModule
import com.telmevik.lagomvpn.extensions.isMainProcess
import com.telmevik.lagomvpn.extensions.resource_provider.resourceProviderModule
import com.telmevik.lagomvpn.link_email.linkEmailModule
import com.telmevik.lagomvpn.localization.CrowdinInitializer
import com.telmevik.lagomvpn.main.di.metricsModule
import com.telmevik.lagomvpn.models.Environment
import com.telmevik.lagomvpn.network.di.networkModule
import com.telmevik.lagomvpn.onboarding.di.loginModule
import com.telmevik.lagomvpn.onboarding.di.onboardingModule
import com.telmevik.lagomvpn.profile.di.profileMobileModule
import com.telmevik.lagomvpn.profile.di.profileModule
import com.telmevik.lagomvpn.promo.di.promoModule
import com.telmevik.lagomvpn.regionselection.regionselectionModule
import com.telmevik.lagomvpn.remote_config.di.remoteConfigModule
import com.telmevik.lagomvpn.reports.di.reportsModule
import com.telmevik.lagomvpn.support.di.supportModule
import com.telmevik.lagomvpn.varioqub.ExperimentManager
import com.telmevik.lagomvpn.varioqub.di.varioqubModule
import com.telmevik.lagomvpn.vpn_gate.di.vpnGateModule
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import com.yandex.varioqub.appmetricaadapter.AppMetricaAdapter
import com.yandex.varioqub.config.Varioqub
import com.yandex.varioqub.config.VarioqubSettings
import feature.payment.di.paymentModule
import features.eventbus.eventBusModule
import features.push.di.pushNotificationsModule
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import io.appmetrica.analytics.push.AppMetricaPush
import io.sentry.android.core.SentryAndroid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.component.KoinComponent
import org.koin.core.context.startKoin
import org.koin.core.lazyModules
import util.debugging.debuggingModule

class AngApplication : Application(), KoinComponent, Configuration.Provider {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope; the scope is never
     * cancelled, so it lives as long as the process.
     */
    private val initScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Each by inject() field is looked up from Koin on first read, so reading any of them before
     * startKoin in onCreate would fail.
     */
    private val appLaunchTracker: AppLaunchTracker by inject()
    private val userPreferencesStore: UserPreferencesStore by inject()
    private val regionPreferencesStore: RegionPreferencesStore by inject()
    private val onboardingPrefsStore: OnboardingPrefsStore by inject()
    private val paymentStore: PaymentStore by inject()
    private val environment: Environment by inject()
    private val sessionCleanupCoordinator: SessionCleanupCoordinator by inject()

    /**
     * Supplies WorkManager with a default configuration when it initializes through this provider.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .build()

    override fun onCreate() {
        super.onCreate()

        // Returning early keeps Koin, analytics and SDK setup out of the app's other processes.
        if (!isMainProcess(this)) {
            // Non-main processes only need MMKV
            MMKV.initialize(this, MMKVLogLevel.LevelNone)
            return
        }

        CrowdinInitializer.init(this, "YOUR_CROWDIN_DISTRIBUTION_HASH")

        // On Android 12 and later the system applies dark mode for the app; older versions set it
        // through AppCompat. Either way the theme is always dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val uiModeManager =
                getSystemService(UiModeManager::class.java)
            uiModeManager?.setApplicationNightMode(UiModeManager.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }
        FirebaseApp.initializeApp(this)
        // MMKV is ready before Koin starts, so any definition created from the modules can already
        // use it.
        MMKV.initialize(this, MMKVLogLevel.LevelNone)
        initAppMetricaAndVarioqub()
        // Eager modules are loaded inside this call; the lazyModules list below is handed to Koin
        // to load in the background rather than here.
        startKoin {
            androidContext(this@AngApplication)
            modules(
                appModule,
                mainModule,
                mainActivityModule,
                networkModule,
                pushNotificationsModule,
                dataModule,
                analyticsModule,
                deeplinkModule,
                resourceProviderModule,
                eventBusModule,
                vpnGateModule,
                remoteConfigModule,
                supportModule,
                debuggingModule,
            )

            lazyModules(
                lazy { varioqubModule },
                lazy { onboardingModule },
                lazy { paymentModule },
                lazy { billingModule },
                lazy { promoModule },
                lazy { loginModule },
                lazy { linkEmailModule },
                lazy { profileModule },
                lazy { profileMobileModule },
                lazy { reportsModule },
                lazy { cancelSubscriptionModule },
                lazy { aboutAppModule },
                lazy { metricsModule },
                lazy { regionselectionModule },
            )

        }

        // The first Koin lookups happen here, after startKoin has finished.
        sessionCleanupCoordinator.start()
        ProcessLifecycleOwner.get().lifecycle.addObserver(appLaunchTracker)

        // These steps run one after another on an IO thread, so onCreate returns without waiting
        // for them.
        initScope.launch {
            initAsyncMonitoring()

            // Touch the stores one after another so they are created in order
            userPreferencesStore
            regionPreferencesStore
            onboardingPrefsStore
            paymentStore

            // Needs Varioqub.init from initAppMetricaAndVarioqub, which already ran on the main
            // thread; the callback only logs.
            Varioqub.activateConfig {
                Log.i("VARIOQUB" , "Cached config activated")
            }

            activateAdapty()

            // runCatching keeps a failed refresh from ending the coroutine with an exception; the
            // error is logged and startup carries on.
            runCatching {
                environment.updateRemoteValues()
            }
                .onSuccess {
                    Log.i("AngApplication", "Remote environment values updated")
                }
                .onFailure { e ->
                    Log.e("AngApplication", "Failed to update remote environment values", e)
                }
        }
    }

    /**
     * AppMetrica is activated first, then Varioqub is initialized with an AppMetricaAdapter and
     * given local defaults from an XML resource, which act as config values until remote ones are
     * fetched.
     */
    private fun initAppMetricaAndVarioqub() {
        val apiKey = "YOUR_APPMETRICA_API_KEY"
        val config = AppMetricaConfig.newConfigBuilder(apiKey)
            .withLocationTracking(false)
            .build()
        AppMetrica.activate(this, config)

        val varioqubSettings = VarioqubSettings.Builder("YOUR_VARIOQUB_CLIENT_ID")
            .withThrottleInterval(60)
            .build()

        val adapter = AppMetricaAdapter(this)

        Varioqub.init(
            varioqubSettings,
            adapter,
            this,
        )

        Varioqub.setDefaults(com.telmevik.resources.R.xml.appmetrica_defaults)
    }

    /**
     * Push and crash reporting start off the main thread; a traces sample rate of 0.2 sends
     * roughly one in five performance transactions to Sentry.
     */
    private suspend fun initAsyncMonitoring() = withContext(Dispatchers.IO) {
        val initApplication = this@AngApplication

        AppMetricaPush.activate(initApplication)
        SentryAndroid.init(initApplication) { options ->
            options.dsn = "YOUR_SENTRY_DSN"
            options.isDebug = false
            options.tracesSampleRate = 0.2
        }
    }
}

/**
 * Activates the Adapty SDK only when the experiment flag is on and the key is not blank; if either
 * check fails it logs a line and returns without error. SDK logs are limited to errors, and
 * fallback paywalls are loaded from a bundled asset, with a load error only logged.
 */
internal fun AngApplication.activateAdapty() {
    if (!ExperimentManager.isAdaptyPaywallEnabled()) {
        Log.i("Adapty", "Adapty disabled by adapty experiment; SDK activation skipped")
        return
    }

    // A blank or whitespace-only key makes takeIf yield null, so the run block logs and returns
    // from activateAdapty.
    val adaptyKey = "YOUR_ADAPTY_PUBLIC_SDK_KEY".takeIf { it.isNotBlank() } ?: run {
        Log.w("Adapty", "ADAPTY_PUBLIC_SDK_KEY is empty; SDK activation skipped")
        return
    }

    Adapty.setLogLevel(AdaptyLogLevel.ERROR)

    Adapty.activate(
        applicationContext,
        AdaptyConfig.Builder(adaptyKey)
            .withLocalAccessLevelAllowed(true)
            .build()
    )

    Adapty.setFallback(FileLocation.fromAsset("adapty/android_3_12_0_fallback.json")) { error ->
        if (error != null) Log.w("Adapty", "Failed to configure fallback paywalls", error)
    }
}
