package com.telmevik.lagomvpn.auth

import android.app.Application
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.datastore.preferences.core.edit
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.test.core.app.ApplicationProvider
import backend.Backend
import com.google.firebase.FirebaseApp
import com.telmevik.lagomvpn.finishStoreWrites
import com.telmevik.lagomvpn.analytics.di.analyticsModule
import com.telmevik.lagomvpn.appModule
import com.telmevik.lagomvpn.auth.api.AuthApi
import com.telmevik.lagomvpn.auth.data.AuthService
import com.telmevik.lagomvpn.auth.data.AuthServiceImpl
import com.telmevik.lagomvpn.auth.data.AuthTokenRefresher
import com.telmevik.lagomvpn.data.TokenStorage
import com.telmevik.lagomvpn.data.prefs.regionPrefsDataStore
import com.telmevik.lagomvpn.data.prefs.userPrefsDataStore
import com.telmevik.lagomvpn.deeplink.deeplinkModule
import com.telmevik.lagomvpn.di.dataModule
import com.telmevik.lagomvpn.extensions.resource_provider.resourceProviderModule
import com.telmevik.lagomvpn.network.TokenRefresher
import com.telmevik.lagomvpn.network.authServiceOf
import com.telmevik.lagomvpn.network.di.networkModule
import com.telmevik.lagomvpn.network.serviceOf
import com.telmevik.lagomvpn.remote_config.di.remoteConfigModule
import com.telmevik.lagomvpn.subscription.data.repository.VpnConfigRepositoryImpl
import com.telmevik.lagomvpn.subscription.data.repository.VpnConfigService
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.subscription.domain.usecases.FetchSubscriptionUseCase
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import com.telmevik.lagomvpn.subscription.domain.usecases.SelectCurrentServerUseCase
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import features.eventbus.AuthEventBus
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.koin.android.ext.koin.androidContext
import org.koin.compose.KoinContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module
import util.debugging.debuggingModule

/**
 * The backend stand-in (codes it mails collected in [mailed]) and the app's Koin graph pointed at it
 * through the remote config setting `base_url`, with the auth and subscription parts as mainModule
 * declares them (mainModule is not built yet), plus the area's [modules].
 */
class AuthKoin(vararg modules: Module) {
    val app: Application = ApplicationProvider.getApplicationContext()
    val mailed = mutableListOf<String>()
    val backend = Backend(0) { _, code -> mailed += code }.start()

    init {
        System.setProperty("remoteconfig.base_url", backend.baseUrl)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // the stores' DataStores outlive a test in this JVM: each test starts from a first launch with no region
        runBlocking { listOf(app.userPrefsDataStore, app.regionPrefsDataStore).forEach { it.edit { p -> p.clear() } } }
        AppMetrica.activate(app, AppMetricaConfig.newConfigBuilder("00000000-0000-4000-8000-000000000000").build())
        startKoin {
            androidContext(app)
            modules(
                appModule, networkModule, dataModule, remoteConfigModule, debuggingModule, resourceProviderModule,
                analyticsModule, deeplinkModule,
                module {
                    single<CoroutineScope> { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
                    single { AuthEventBus(get<TokenStorage>().sessionState) }
                    singleOf(::AuthTokenRefresher) { bind<TokenRefresher>() }
                    authServiceOf<AuthApi>()
                    serviceOf<VpnConfigService>()
                    singleOf(::AuthServiceImpl) { bind<AuthService>() }
                    singleOf(::VpnConfigRepositoryImpl) { bind<VpnConfigRepository>() }
                    singleOf(::FetchSubscriptionUseCase)
                    singleOf(::SelectCurrentServerUseCase)
                    singleOf(::LoadConfigsUseCase)
                },
                *modules,
            )
        }
    }

    fun stop() {
        finishStoreWrites()
        stopKoin()
        FirebaseApp.getApps(app).forEach { it.delete() }
        System.clearProperty("remoteconfig.base_url")
        backend.stop()
    }
}

/**
 * Shows [content] in the app's theme with the Koin this test started: Koin 4.1.0's compose locals
 * would otherwise keep the first test's (stopped) Koin.
 */
fun ComposeContentTestRule.setAppContent(content: @Composable () -> Unit) =
    setContent { KoinContext(GlobalContext.get()) { AppTheme { content() } } }
