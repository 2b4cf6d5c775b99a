package com.telmevik.lagomvpn.reports

import android.app.Application
import android.content.Context
import android.provider.Settings
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import backend.Backend
import com.google.firebase.FirebaseApp
import com.telmevik.lagomvpn.analytics.domain.repository.DeviceInfo
import com.telmevik.lagomvpn.appModule
import com.telmevik.lagomvpn.auth.data.AuthTokenRefresher
import com.telmevik.lagomvpn.data.TokenStorage
import com.telmevik.lagomvpn.di.dataModule
import com.telmevik.lagomvpn.network.TokenRefresher
import com.telmevik.lagomvpn.network.di.networkModule
import com.telmevik.lagomvpn.remote_config.di.remoteConfigModule
import com.telmevik.lagomvpn.reports.di.reportsModule
import com.telmevik.lagomvpn.reports.feedback.FeedbackScreen
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import features.eventbus.AuthEventBus
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.compose.KoinContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import util.debugging.debuggingModule

/** The feedback sheet with its view model and SendReportUseCase from reportsModule, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeedbackScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private val backend = Backend(0).start()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        System.setProperty("remoteconfig.base_url", backend.baseUrl)
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        startKoin {
            androidContext(context)
            modules(
                appModule, networkModule, dataModule, remoteConfigModule, debuggingModule, reportsModule,
                module { // as mainModule declares them
                    single { AuthEventBus(get<TokenStorage>().sessionState) }
                    single<TokenRefresher> { AuthTokenRefresher(get(), get(), get(), get(), get(), get()) }
                },
            )
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        FirebaseApp.getApps(context).forEach { it.delete() }
        System.clearProperty("remoteconfig.base_url")
        backend.stop()
    }

    /** Waits for [done], letting the main looper run the view model's coroutines meanwhile. */
    private fun until(done: () -> Boolean) = compose.waitUntil(5_000) { compose.waitForIdle(); done() }

    @Test
    fun sentFeedbackReachesTheBackendAndClosesTheSheetAnErrorToastsAndKeepsIt() {
        var dismissed = 0
        compose.setContent { KoinContext { AppTheme { FeedbackScreen(onDismissRequest = { dismissed++ }) } } }

        compose.onNode(hasSetTextAction()).performTextInput("VPN drops on wifi")
        compose.onNodeWithText("Send feedback").performClick()
        until { dismissed == 1 }
        assertEquals(mapOf("user_name" to "Android User", "message" to "VPN drops on wifi",
            "device_name" to DeviceInfo.deviceModel, "device_OS" to "Android"),
            backend.reports.single().fields.mapValues { it.value.jsonPrimitive.content })

        backend.stop()
        compose.onNode(hasSetTextAction()).performTextInput("again")
        compose.onNodeWithText("Send feedback").performClick()
        until { ShadowToast.getTextOfLatestToast() == "Error" }
        assertEquals(1, dismissed)
    }
}
