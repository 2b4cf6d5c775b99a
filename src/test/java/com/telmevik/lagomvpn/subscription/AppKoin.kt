package com.telmevik.lagomvpn.subscription

import android.content.Context
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import backend.Backend
import com.google.firebase.FirebaseApp
import com.telmevik.lagomvpn.finishStoreWrites
import com.telmevik.lagomvpn.appModule
import com.telmevik.lagomvpn.auth.data.AuthTokenRefresher
import com.telmevik.lagomvpn.data.TokenStorage
import com.telmevik.lagomvpn.di.dataModule
import com.telmevik.lagomvpn.network.TokenRefresher
import com.telmevik.lagomvpn.network.di.networkModule
import com.telmevik.lagomvpn.network.serviceOf
import com.telmevik.lagomvpn.remote_config.di.remoteConfigModule
import com.telmevik.lagomvpn.subscription.data.repository.VpnConfigRepositoryImpl
import com.telmevik.lagomvpn.subscription.data.repository.VpnConfigService
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.subscription.domain.usecases.FetchSubscriptionUseCase
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import com.telmevik.lagomvpn.subscription.domain.usecases.SelectCurrentServerUseCase
import com.telmevik.lagomvpn.models.Environment
import features.eventbus.AuthEventBus
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent
import org.junit.rules.ExternalResource
import util.debugging.debuggingModule

/**
 * A rule: the backend stand-in and the app's Koin graph pointed at it (remote config `base_url` and
 * `raffle_base_url`), with the subscription sync as mainModule declares it (mainModule is not built).
 */
class AppKoin(private vararg val extra: Module, private val remoteConfig: Boolean = true) : ExternalResource() {
    val context: Context get() = ApplicationProvider.getApplicationContext()
    val backend = Backend(0).start()

    override fun before() {
        System.setProperty("remoteconfig.base_url", backend.baseUrl)
        System.setProperty("remoteconfig.raffle_base_url", backend.raffleBaseUrl)
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        startKoin {
            androidContext(context)
            modules(
                appModule, networkModule, dataModule, remoteConfigModule, debuggingModule,
                module {
                    single<CoroutineScope> { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
                    single<AuthEventBus> { AuthEventBus(get<TokenStorage>().sessionState) }
                    singleOf(::AuthTokenRefresher) { bind<TokenRefresher>() }
                    serviceOf<VpnConfigService>()
                    singleOf(::VpnConfigRepositoryImpl) { bind<VpnConfigRepository>() }
                    singleOf(::FetchSubscriptionUseCase)
                    singleOf(::SelectCurrentServerUseCase)
                    singleOf(::LoadConfigsUseCase)
                },
                *extra,
            )
        }
        // as the app's start does: the raffle base URL comes from remote config (which starts Firebase)
        if (remoteConfig) runBlocking { KoinJavaComponent.get<Environment>(Environment::class.java).updateRemoteValues() }
    }

    /** AppMetrica as the app's start activates it, for the tests whose jobs log metrics. */
    fun activateMetrics() = AppMetrica.activate(context, AppMetricaConfig.newConfigBuilder(UUID(0, 1).toString()).build())

    /** The one user of the stand-in (the device's anonymous user). */
    val user get() = backend.users.values.single()

    override fun after() {
        finishStoreWrites()
        stopKoin()
        FirebaseApp.getApps(context).forEach { it.delete() }
        System.clearProperty("remoteconfig.base_url")
        System.clearProperty("remoteconfig.raffle_base_url")
        backend.stop()
    }
}
