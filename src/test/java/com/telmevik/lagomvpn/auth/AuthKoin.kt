/*
 * Each instance starts a Backend that records every mailed code in order and points the app at it
 * with the remoteconfig.base_url property. It resets the user and region DataStores, activates
 * AppMetrica and starts Koin with appModules plus the given modules, all from init. stop undoes
 * this in reverse: it finishes pending store writes while Koin still runs, stops Koin, deletes the
 * FirebaseApps, clears the property and stops the backend. setAppContent wraps content in a
 * KoinContext bound to the current GlobalContext and the app theme.
 */
package com.telmevik.lagomvpn.auth

import android.app.Application
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import backend.Backend
import com.google.firebase.FirebaseApp
import com.telmevik.lagomvpn.data.prefs.regionPrefsDataStore
import com.telmevik.lagomvpn.data.prefs.userPrefsDataStore
import com.telmevik.lagomvpn.finishStoreWrites
import com.telmevik.lagomvpn.subscription.appModules
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import kotlinx.coroutines.runBlocking
import org.koin.android.ext.koin.androidContext
import org.koin.compose.KoinContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module

/**
 * The backend stand-in (codes it mails collected in [mailed]) and the app's Koin graph pointed at it
 * through the remote config setting `base_url`: the modules AngApplication starts with, plus the area's [modules].
 */
class AuthKoin(vararg modules: Module) {
    val app: Application = ApplicationProvider.getApplicationContext()
    val mailed = mutableListOf<String>()
    /**
     * Codes are appended as they are mailed, so mailed.last() is the newest code.
     */
    val backend = Backend(0) { _, code -> mailed += code }.start()

    init {
        // This must be set before startKoin, whose modules read the remote config.
        System.setProperty("remoteconfig.base_url", backend.baseUrl)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // the stores' DataStores outlive a test in this JVM: each test starts from a first launch with no region
        runBlocking { listOf(app.userPrefsDataStore, app.regionPrefsDataStore).forEach { it.edit { p -> p.clear() } } }
        AppMetrica.activate(app, AppMetricaConfig.newConfigBuilder("00000000-0000-4000-8000-000000000000").build())
        startKoin {
            androidContext(app)
            modules(appModules + modules)
        }
    }

    /**
     * finishStoreWrites comes first so that writes started by this test complete and cannot block
     * the next test's writes to the same file.
     */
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
