package com.telmevik.lagomvpn.billing

import android.content.Context
import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import backend.Backend
import backend.issueTokens
import backend.newUser
import com.fenvimex.lagomvpn.billing.di.billingModule
import com.google.firebase.FirebaseApp
import com.telmevik.lagomvpn.analytics.di.analyticsModule
import com.telmevik.lagomvpn.analytics.domain.usecases.MainMetricsUseCase
import com.telmevik.lagomvpn.analytics.domain.usecases.MainMetricsUseCaseImpl
import com.telmevik.lagomvpn.appModule
import com.telmevik.lagomvpn.auth.data.AuthTokenRefresher
import com.telmevik.lagomvpn.auth.domain.AuthManager
import com.telmevik.lagomvpn.data.TokenStorage
import com.telmevik.lagomvpn.deeplink.DeferredDeeplinkBus
import com.telmevik.lagomvpn.di.dataModule
import com.telmevik.lagomvpn.main.PurchaseEligibilityGateImpl
import com.telmevik.lagomvpn.network.TokenRefresher
import com.telmevik.lagomvpn.network.di.networkModule
import com.telmevik.lagomvpn.network.serviceOf
import com.telmevik.lagomvpn.remote_config.di.remoteConfigModule
import com.telmevik.lagomvpn.subscription.data.repository.PaymentEligibilityRepositoryImpl
import com.telmevik.lagomvpn.subscription.data.repository.PaymentEligibilityService
import com.telmevik.lagomvpn.subscription.data.repository.VpnConfigRepositoryImpl
import com.telmevik.lagomvpn.subscription.data.repository.VpnConfigService
import com.telmevik.lagomvpn.subscription.domain.PaymentEligibilityRepository
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.subscription.domain.usecases.FetchSubscriptionUseCase
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import com.telmevik.lagomvpn.subscription.domain.usecases.SelectCurrentServerUseCase
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import feature.payment.di.paymentModule
import features.eventbus.AuthEventBus
import features.eventbus.eventBusModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent
import org.robolectric.Shadows.shadowOf
import util.debugging.debuggingModule
import java.time.Duration

/**
 * The app's billing and payment modules with the data, network and analytics foundation, pointed at
 * the backend stand-in through the remote config setting. mainModule, deeplinkModule and the auth
 * module are not built yet: the definitions they hold are declared here as they declare them;
 * [logouts] records the logouts the eligibility gate asks of the auth manager.
 */
class BillingTestApp {
    val context: Context = ApplicationProvider.getApplicationContext()
    val backend = Backend(0).start()
    val logouts = mutableListOf<Any>()

    init {
        System.setProperty("remoteconfig.base_url", backend.baseUrl)
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // as the app's start activates it (the start is not built yet)
        AppMetrica.activate(context, AppMetricaConfig.newConfigBuilder("00000000-0000-0000-0000-000000000000").build())
        startKoin {
            androidContext(context)
            modules(
                appModule, networkModule, dataModule, remoteConfigModule, debuggingModule, eventBusModule,
                analyticsModule, paymentModule, billingModule,
                module {
                    single<CoroutineScope> { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
                    single { AuthEventBus(get<TokenStorage>().sessionState) }
                    single { DeferredDeeplinkBus() }
                    serviceOf<VpnConfigService>()
                    serviceOf<PaymentEligibilityService>()
                    singleOf(::AuthTokenRefresher) { bind<TokenRefresher>() }
                    singleOf(::VpnConfigRepositoryImpl) { bind<VpnConfigRepository>() }
                    singleOf(::PaymentEligibilityRepositoryImpl) { bind<PaymentEligibilityRepository>() }
                    singleOf(::PurchaseEligibilityGateImpl) { bind<PurchaseEligibilityGate>() }
                    singleOf(::FetchSubscriptionUseCase)
                    singleOf(::SelectCurrentServerUseCase)
                    singleOf(::LoadConfigsUseCase)
                    singleOf(::MainMetricsUseCaseImpl) { bind<MainMetricsUseCase>() }
                    single<AuthManager> {
                        java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AuthManager::class.java)) { _, m, args ->
                            if (m.name == "logout") logouts += args!![0]
                            Unit
                        } as AuthManager
                    }
                },
            )
        }
    }

    inline fun <reified T : Any> get(): T = KoinJavaComponent.get(T::class.java)

    /** A signed-in account on the stand-in whose tokens the app holds, synced as the app syncs it. */
    fun signIn(email: String = "a@b.com") = runBlocking {
        val user = backend.newUser(email = email)
        val (access, refresh) = backend.issueTokens(user)
        get<TokenStorage>().saveTokens(access, refresh)
        get<LoadConfigsUseCase>().refresh(forceRemote = true)
        user
    }

    /** The payment page's Pay button. */
    fun confirm(invoiceId: String) = OkHttpClient().newCall(
        Request.Builder().url("${backend.baseUrl}_stub/payments/$invoiceId/confirm").post("".toRequestBody()).build()
    ).execute().close()

    /** Runs the main looper (view model coroutines, delays) until [done] or [seconds] of its time pass. */
    fun idleUntil(seconds: Long = 30, done: () -> Boolean): Boolean {
        repeat((seconds * 10).toInt()) {
            if (done()) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
        return done()
    }

    fun stop() {
        stopKoin()
        FirebaseApp.getApps(context).forEach { it.delete() }
        System.clearProperty("remoteconfig.base_url")
        backend.stop()
    }
}
