/*
 * Builds one test's copy of the app around a freshly started Backend. The constructor points
 * remote config at the backend through a system property, clears the preference DataStores, fixes
 * the device id and initialises MMKV and AppMetrica. It then starts the global Koin with the
 * app's, payment and billing modules, an optional recording AuthManager and the caller's extra
 * modules. Tests resolve objects with get, create an account with signIn, pay with confirm, and
 * move time with idleUntil and opened. stop must follow every test, because Koin, system
 * properties and Firebase apps are JVM-wide and would leak into the next one.
 */
package com.telmevik.lagomvpn.billing

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import backend.Backend
import backend.issueTokens
import backend.newUser
import com.fenvimex.lagomvpn.billing.di.billingModule
import com.google.firebase.FirebaseApp
import com.telmevik.lagomvpn.appStore
import com.telmevik.lagomvpn.auth.domain.AuthManager
import com.telmevik.lagomvpn.data.TokenStorage
import com.telmevik.lagomvpn.data.prefs.regionPrefsDataStore
import com.telmevik.lagomvpn.data.prefs.userPrefsDataStore
import com.telmevik.lagomvpn.finishStoreWrites
import com.telmevik.lagomvpn.subscription.appModules
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import feature.payment.di.paymentModule
import features.eventbus.LogoutReason
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import java.lang.reflect.Proxy
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent
import org.robolectric.Shadows.shadowOf

/**
 * The app's Koin modules (billing and payment with the main, data, network and analytics ones),
 * pointed at the backend stand-in through the remote config setting; AppMetrica activated as the
 * app's start activates it, and the area's [extra] modules. [logouts] holds the logouts asked of the
 * auth manager, unless [realLogout] keeps the app's own.
 */
class BillingTestApp(vararg extra: Module, realLogout: Boolean = false) {
    val context: Context = ApplicationProvider.getApplicationContext()
    val backend = Backend(0).start()
    val logouts = mutableListOf<LogoutReason>()

    init {
        // Set before startKoin, so the modules built below already see the backend's URL; stop
        // clears it again.
        System.setProperty("remoteconfig.base_url", backend.baseUrl)
        // the stores' DataStores outlive a test in this JVM: start from a first launch (never signed in, no region, not rated)
        runBlocking {
            listOf(context.userPrefsDataStore, context.regionPrefsDataStore, appStore("onboardingPrefsDataStore")).forEach { it.edit { p -> p.clear() } }
        }
        // A fixed ANDROID_ID gives every test the same device id.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        MMKV.initialize(context, MMKVLogLevel.LevelNone) // as the app's start does (the VPN's stored config)
        AppMetrica.activate(context, AppMetricaConfig.newConfigBuilder("00000000-0000-0000-0000-000000000000").build())
        startKoin {
            androidContext(context)
            modules(
                *appModules.toTypedArray(), paymentModule, billingModule,
                // the logouts asked are recorded, unless the app's own is wanted
                if (realLogout) module {} else module {
                    single<AuthManager> {
                        // Every AuthManager call lands in this handler, and only logout has an
                        // effect: its first argument is appended to logouts.
                        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AuthManager::class.java)) { _, m, args ->
                            if (m.name == "logout") logouts += args!![0] as LogoutReason
                        } as AuthManager
                    }
                },
                *extra,
            )
        }
    }

    /**
     * Resolves from the global Koin started in init, so it works only between construction and
     * stop.
     */
    inline fun <reified T : Any> get(): T = KoinJavaComponent.get(T::class.java)

    /** A signed-in account on the stand-in whose tokens the app holds, synced as the app syncs it. */
    fun signIn(email: String? = "a@b.com") = runBlocking {
        // The account is created and given tokens on the backend, and the tokens are stored so the
        // app's calls are authenticated. A forced remote refresh then brings local state in line,
        // and the backend user is returned so tests can read or change it.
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
        // Each round idles 100 ms of looper time, so the default 30 s gives 300 rounds; with the
        // 50 ms sleep, a condition that never holds costs about 15 s of real time.
        repeat((seconds * 10).toInt()) {
            if (done()) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)  // and lets the stand-in and the IO threads answer, on a slow machine too
        }
        // One last check after the final round, so a condition met by the last idle still counts.
        return done()
    }

    /** The next activity that [compose]'s activity starts, within 5 s of the main looper and the compose clock. */
    fun opened(compose: AndroidComposeTestRule<*, out ComponentActivity>): Intent? {
        var intent: Intent? = null
        // The compose clock is advanced along with the looper so effects and animations move on;
        // the first started activity is kept, and null is returned if none starts within 5 s.
        idleUntil(5) { compose.mainClock.advanceTimeBy(100); shadowOf(compose.activity).nextStartedActivity?.also { intent = it } != null }
        return intent
    }

    fun stop() {
        // Pending store writes are finished first, while Koin and its objects still exist.
        finishStoreWrites()
        stopKoin()
        // Deleting the Firebase apps lets the next test's app initialise them again.
        FirebaseApp.getApps(context).forEach { it.delete() }
        System.clearProperty("remoteconfig.base_url")
        backend.stop()
    }
}
