/*
 * Drives PaywallGate and BillingViewModel, both taken from the app's Koin modules, over a
 * BillingTestApp that serves the backend and records logouts. Each helper clears the shared events
 * list, triggers one action and waits until an outcome shows up, then returns what was recorded,
 * in order.
 */
package com.fenvimex.lagomvpn.domain

import android.app.Application
import backend.FREE_TARIFF
import com.telmevik.lagomvpn.billing.BillingTestApp
import com.telmevik.lagomvpn.billing.PaywallGate
import com.telmevik.lagomvpn.billing.PurchaseEligibilityGate
import com.telmevik.lagomvpn.network.backgroundtask.TaskError
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import feature.payment.domain.TariffCatalog
import features.eventbus.LogoutReason
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The paywall's gate and view model from the app's Koin modules against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BillingViewModelTest {
    private val app = BillingTestApp()
    /**
     * Resolved on first use, so it is created after the test's own setup has run.
     */
    private val vm: BillingViewModel by lazy { get(BillingViewModel::class.java) }
    private val events = mutableListOf<String>()

    @After
    fun tearDown() = app.stop()

    /** What the paywall gate does with one request: "allow", "error" or the logout it asks for. */
    private fun requestPaywall(): List<Any> {
        events.clear()
        // Logouts already recorded are skipped, so the result holds only those this request
        // caused.
        val before = app.logouts.size
        // A fresh gate each call: its error callback records "error", and the request's callback
        // records "allow".
        val gate = PaywallGate(CoroutineScope(Dispatchers.IO), get(PurchaseEligibilityGate::class.java)) { events += "error" }
        gate.request { events += "allow" }
        app.idleUntil { events.isNotEmpty() || app.logouts.size > before }
        return events + app.logouts.drop(before)
    }

    private fun continueFromPaywall(): List<String> {
        events.clear()
        // The navigation callbacks are recorded as strings, and the third argument is the current
        // sign-in state.
        vm.onContinueClicked({ id, provider -> events += "payment/$id/${provider.providerType}" }, { events += "login" }, vm.isAuthenticated())
        // Waits up to five seconds for either callback.
        app.idleUntil(seconds = 5) { events.isNotEmpty() }
        return events.toList()
    }

    @Test
    fun signedInAccountPassesTheGateAndContinuesToPaymentWithTheBackendsProvider() {
        app.signIn()
        assertEquals(listOf("allow"), requestPaywall())
        val set = com.fenvimex.lagomvpn.billing.TariffConstants.getCurrentPaywallTariffSet()
        // The paywall offers the current set's one-month, three-month and one-year tariffs, in
        // that order.
        assertEquals(listOf(set.oneMonth, set.threeMonths, set.oneYear), vm.currentViewState.billingOptions.map { it.id })
        vm.selectTariff(TariffCatalog.PRO_YEAR_INCREASE_40_PERCENT)
        // Continuing goes to the payment route with the selected tariff and the provider type the
        // backend lists.
        assertEquals(listOf("payment/${TariffCatalog.PRO_YEAR_INCREASE_40_PERCENT}/YOOKASSA"), continueFromPaywall())
    }

    @Test
    fun gateSendsAnUnknownDeviceToSignInShowsAnAnonymousOneThePaywallAndReportsAnUnreachableBackend() {
        assertEquals(listOf(LogoutReason.AccountDeleted), requestPaywall())  // no account for this device
        // A forced remote refresh gives the device its anonymous account, after which the gate
        // allows.
        runBlocking { get<LoadConfigsUseCase>(LoadConfigsUseCase::class.java).refresh(forceRemote = true) }
        assertEquals(listOf("allow"), requestPaywall())  // the device's anonymous account
        assertEquals(listOf("login"), continueFromPaywall())  // not signed in: login before any provider

        // With the backend down, the gate reports an error rather than a logout.
        app.backend.stop()
        assertEquals(listOf("error"), requestPaywall())
    }

    @Test
    fun goToFreeDeletesThePaidSubscriptionAndWaitsForTheTaskButAFreeOneIsRejected() = runBlocking {
        val user = app.signIn()
        // Setting the tariff on the backend's record makes the account paid without a payment.
        user.sub!!.tariffId = TariffCatalog.PRO_ONE_MONTH_INCREASE_40_PERCENT
        assertTrue(vm.backToFreeTariff("offerwall_link").isSuccess)
        // Success comes only after the backend task is done: the subscription is already back on
        // the free tariff.
        assertEquals(FREE_TARIFF, user.sub!!.tariffId)
        // A second call, now on the free tariff, fails with TaskError.Rejected.
        assertTrue(vm.backToFreeTariff("offerwall_link").exceptionOrNull() is TaskError.Rejected)
    }
}
