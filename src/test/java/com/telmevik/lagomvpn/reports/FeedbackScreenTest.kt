/*
 * Composes FeedbackScreen and sends one message, which must reach the backend's reports. It then
 * stops the backend and sends again to check the failure path. Calls to the dismiss callback are
 * counted: success closes the sheet once, and the failure shows an Error toast without calling it
 * again. AppKoin is built with remoteConfig off, so no Firebase starts here.
 */
package com.telmevik.lagomvpn.reports

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.telmevik.lagomvpn.analytics.domain.repository.DeviceInfo
import com.telmevik.lagomvpn.reports.di.reportsModule
import com.telmevik.lagomvpn.reports.feedback.FeedbackScreen
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.compose.KoinContext
import com.telmevik.lagomvpn.subscription.AppKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The feedback sheet with its view model and SendReportUseCase from reportsModule, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeedbackScreenTest {
    @get:Rule
    val compose = createComposeRule()
    @get:Rule
    val app = AppKoin(reportsModule, remoteConfig = false)
    /**
     * Getters, so that each use reads the rule's current backend and context.
     */
    private val backend get() = app.backend
    private val context: Context get() = app.context

    /** Waits for [done], letting the main looper run the view model's coroutines meanwhile. */
    private fun until(done: () -> Boolean) = compose.waitUntil(5_000) { compose.waitForIdle(); done() }

    @Test
    fun sentFeedbackReachesTheBackendAndClosesTheSheetAnErrorToastsAndKeepsIt() {
        var dismissed = 0
        compose.setContent { KoinContext { AppTheme { FeedbackScreen(onDismissRequest = { dismissed++ }) } } }

        compose.onNode(hasSetTextAction()).performTextInput("VPN drops on wifi")
        compose.onNodeWithText("Send feedback").performClick()
        until { dismissed == 1 }
        // Report fields are JSON primitives, so mapValues takes their string content and the whole
        // map is compared at once, with the device name taken from DeviceInfo.
        assertEquals(mapOf("user_name" to "Android User", "message" to "VPN drops on wifi",
            "device_name" to DeviceInfo.deviceModel, "device_OS" to "Android"),
            backend.reports.single().fields.mapValues { it.value.jsonPrimitive.content })

        // With the backend stopped, the next send fails. The same sheet is still composed, because
        // a failure does not dismiss it.
        backend.stop()
        compose.onNode(hasSetTextAction()).performTextInput("again")
        compose.onNodeWithText("Send feedback").performClick()
        until { ShadowToast.getTextOfLatestToast() == "Error" }
        // dismissed still being 1 shows that the failure left the sheet open.
        assertEquals(1, dismissed)
    }
}
