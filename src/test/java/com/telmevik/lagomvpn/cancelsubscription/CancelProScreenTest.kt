/*
 * Runs the PRO cancel screen against a paid account. The user signs in, starts a PRO-year payment
 * through PaymentViewModel, the invoice is confirmed on the backend, and configs are resynced
 * until the local subscription is PRO with renewal on. The screen is then tapped through the
 * keep-PRO offer, a reason, feedback and the final cancel. The result is checked against the
 * backend task, the feedback report and both renew flags, and the subscription is resumed.
 */
package com.telmevik.lagomvpn.cancelsubscription

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.telmevik.lagomvpn.billing.BillingTestApp
import com.telmevik.lagomvpn.cancelsubscription.di.cancelSubscriptionModule
import com.telmevik.lagomvpn.reports.di.reportsModule
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import feature.payment.domain.TariffCatalog
import feature.payment.ui.PaymentViewModel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.compose.KoinContext
import org.koin.core.context.loadKoinModules
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The cancel flow with CancelSubscriptionViewModel from cancelSubscriptionModule, a paid PRO user on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CancelProScreenTest {
    @get:Rule
    val compose = createComposeRule()
    /**
     * Built first, because loadKoinModules needs the Koin that BillingTestApp starts.
     */
    private val app = BillingTestApp().also { loadKoinModules(listOf(reportsModule, cancelSubscriptionModule)) }

    @After
    fun tearDown() = app.stop()

    /** Taps [text], then lets the buttons' 150 ms debounce window (on the device clock) pass. */
    private fun tap(text: String) {
        compose.onNodeWithText(text).performClick()
        // 200 ms of looper time is past the 150 ms window, so the next tap is not swallowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }

    @Test
    fun paidUserCancelsRenewalWithFeedbackThenResumesIt() {
        val user = app.signIn()
        val payment = app.get<PaymentViewModel>()
        runBlocking { payment.initPayment(TariffCatalog.PRO_YEAR_INCREASE_40_PERCENT, "MONETA") }
        // Confirming the invoice the payment just created makes the backend mark the subscription
        // paid.
        app.confirm(payment.currentViewState.paymentData!!.invoiceId!!)
        runBlocking { app.get<LoadConfigsUseCase>().refresh(forceRemote = true) }
        val info = app.get<VpnConfigRepository>().subscriptionInfoFlow
        assertTrue(app.idleUntil { info.value?.tariff?.isPro == true && info.value!!.subscription.renew })

        val toMain = mutableListOf<Boolean>()
        compose.setContent { KoinContext { AppTheme { CancelProScreen(onNavigateToMain = { toMain += it }, onNavigateBack = {}) } } }
        tap("Unsubscribe")  // the keep-PRO offer declined
        tap("The price is too high")
        // The second Unsubscribe moves on from the reason step to the feedback field; the third,
        // after typing, sends the cancel.
        tap("Unsubscribe")
        compose.onNode(hasSetTextAction()).performTextInput("too slow")
        tap("Unsubscribe")
        // waitForIdle between looper rounds lets the screen recompose; renewal must be off both on
        // the backend and in the synced local subscription.
        assertTrue(app.idleUntil { compose.waitForIdle(); user.sub!!.renew == false && info.value!!.subscription.renew == false })
        assertEquals("succeeded", app.backend.tasks.values.single().status)
        // The feedback goes out as a report whose message carries the cancel-feedback tag before
        // the typed text.
        assertEquals("[cancel_subscription_feedback] too slow", app.backend.reports.single().fields["message"]!!.jsonPrimitive.content)
        compose.onNodeWithText("Subscription cancelled").assertExists()

        tap("Resume subscription")
        // Resuming navigates to main exactly once, with true.
        assertTrue(app.idleUntil { compose.waitForIdle(); toMain == listOf(true) })
        assertTrue(app.idleUntil { user.sub!!.renew && info.value!!.subscription.renew })
    }
}
