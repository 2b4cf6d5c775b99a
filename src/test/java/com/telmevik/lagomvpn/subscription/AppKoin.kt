/*
 * Sets up the app's dependency graph for tests against a local Backend. As a JUnit rule, before
 * publishes the backend's URLs through system properties and fixes the device id. It then starts
 * Koin with the app's start modules plus any extra ones, and optionally loads remote values. after
 * undoes this: pending store writes are finished, Koin is stopped, Firebase apps are deleted, and
 * the backend is stopped with its properties cleared.
 */
package com.telmevik.lagomvpn.subscription

import android.content.Context
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import backend.Backend
import com.google.firebase.FirebaseApp
import com.telmevik.lagomvpn.analytics.di.analyticsModule
import com.telmevik.lagomvpn.appModule
import com.telmevik.lagomvpn.deeplink.deeplinkModule
import com.telmevik.lagomvpn.di.dataModule
import com.telmevik.lagomvpn.di.mainActivityModule
import com.telmevik.lagomvpn.di.mainModule
import com.telmevik.lagomvpn.extensions.resource_provider.resourceProviderModule
import com.telmevik.lagomvpn.finishStoreWrites
import com.telmevik.lagomvpn.models.Environment
import com.telmevik.lagomvpn.network.di.networkModule
import com.telmevik.lagomvpn.remote_config.di.remoteConfigModule
import com.telmevik.lagomvpn.support.di.supportModule
import com.telmevik.lagomvpn.vpn_gate.di.vpnGateModule
import features.eventbus.eventBusModule
import features.push.di.pushNotificationsModule
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.java.KoinJavaComponent
import util.debugging.debuggingModule

/** The modules AngApplication starts Koin with; its lazy ones each test adds as its job needs. */
val appModules = listOf(
    appModule, mainModule, mainActivityModule, networkModule, pushNotificationsModule, dataModule, analyticsModule,
    deeplinkModule, resourceProviderModule, eventBusModule, vpnGateModule, remoteConfigModule, supportModule, debuggingModule,
)

/** Points the app's remote config (`base_url`, `raffle_base_url`) at this stand-in. */
fun Backend.pointTheAppHere() = apply {
    System.setProperty("remoteconfig.base_url", baseUrl)
    System.setProperty("remoteconfig.raffle_base_url", raffleBaseUrl)
}

/** Stops this stand-in and takes the app's remote config off it. */
fun Backend.stopServingTheApp() {
    stop()
    // Clearing the properties keeps a later test from being pointed at this stopped backend.
    System.clearProperty("remoteconfig.base_url")
    System.clearProperty("remoteconfig.raffle_base_url")
}

/**
 * A rule: the backend stand-in and the app's Koin graph pointed at it (remote config `base_url` and
 * `raffle_base_url`): the modules AngApplication starts with, and the lazy ones a test's job needs ([extra]).
 */
class AppKoin(private vararg val extra: Module, private val remoteConfig: Boolean = true) : ExternalResource() {
    val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * The backend is started when the rule is constructed, so its URLs exist by the time before
     * publishes them.
     */
    val backend = Backend(0).start()

    override fun before() {
        backend.pointTheAppHere()
        // A fixed ANDROID_ID, so the device's anonymous user comes from the same id on every run.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        startKoin {
            androidContext(context)
            // The extra modules are added after the start modules.
            modules(appModules + extra)
        }
        // as the app's start does: the raffle base URL comes from remote config (which starts Firebase)
        if (remoteConfig) runBlocking { KoinJavaComponent.get<Environment>(Environment::class.java).updateRemoteValues() }
    }

    /** AppMetrica as the app's start activates it, for the tests whose jobs log metrics. */
    fun activateMetrics() = AppMetrica.activate(context, AppMetricaConfig.newConfigBuilder(UUID(0, 1).toString()).build())

    /** The one user of the stand-in (the device's anonymous user). */
    val user get() = backend.users.values.single()

    override fun after() {
        // Pending store writes are finished while Koin is still running.
        finishStoreWrites()
        stopKoin()
        // Deleting every FirebaseApp keeps the next test's start from finding one already
        // initialized.
        FirebaseApp.getApps(context).forEach { it.delete() }
        backend.stopServingTheApp()
    }
}
