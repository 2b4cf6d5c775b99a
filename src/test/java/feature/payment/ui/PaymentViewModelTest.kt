/*
 * Drives PaymentViewModel through a whole invoice flow and through refused purchases. The first
 * test starts a payment and polls its status, expecting a Success action and a PRO subscription
 * only after the backend confirms the invoice. The second checks that an anonymous account's
 * purchase sets neither an error nor payment data and drops the refresh token. It also checks that
 * a signed-in purchase with an unknown provider shows an error carrying the 400 status.
 */
package feature.payment.ui

import android.app.Application
import backend.issueTokens
import com.telmevik.lagomvpn.billing.BillingTestApp
import com.telmevik.lagomvpn.data.TokenStorage
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import feature.payment.domain.TariffCatalog
import feature.payment.ui.mvi.PaymentAction
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The payment screen's view model from the app's Koin modules against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaymentViewModelTest {
    private val app = BillingTestApp()
    /**
     * Declared after app, because the view model can be resolved from Koin only once that app has
     * been built.
     */
    private val vm: PaymentViewModel = get(PaymentViewModel::class.java)
    private val actions = mutableListOf<PaymentAction>()

    @After
    fun tearDown() = app.stop()

    @Test
    fun invoiceStaysPendingUntilItsPageIsPaidThenTheAccountIsPro() {
        app.signIn()
        runBlocking { vm.initPayment(TariffCatalog.PRO_YEAR_INCREASE_40_PERCENT, "MONETA") }
        val data = vm.currentViewState.paymentData!!
        // The payment URL must end with the page for the invoiceId the view model received.
        assertTrue(data.paymentUrl.endsWith("_stub/payments/${data.invoiceId}"))

        vm.checkPaymentStatus()
        // first() suspends until one action arrives, so it waits on its own thread while the test
        // idles the main looper.
        Thread { runBlocking { actions += vm.actions.first() } }.start()
        assertFalse(app.idleUntil(seconds = 12) { actions.isNotEmpty() })  // polls every 5 s: still pending

        // Confirming the invoice is what lets the next poll report it as paid.
        app.confirm(data.invoiceId!!)
        assertTrue(app.idleUntil { actions.isNotEmpty() })
        assertEquals(PaymentAction.Success, actions.single())
        // the app re-syncs until the backend reports PRO
        val subscription = get<VpnConfigRepository>(VpnConfigRepository::class.java).subscriptionInfoFlow
        assertTrue(app.idleUntil { subscription.value?.tariff?.isPro == true })
    }

    @Test
    fun anonymousPurchaseIsBlockedSilentlyWhileOtherRefusalsShowTheirMessage() = runBlocking {
        val tokens = get<TokenStorage>(TokenStorage::class.java)
        get<LoadConfigsUseCase>(LoadConfigsUseCase::class.java).refresh(forceRemote = true)  // this device's anonymous account
        // single() holds only because the refresh above created exactly one account. Its saved
        // tokens must be cleared by the refused purchase, as the hasRefreshToken check shows.
        app.backend.issueTokens(app.backend.users.values.single()).let { (a, r) -> tokens.saveTokens(a, r) }
        vm.initPayment(TariffCatalog.PRO_YEAR_INCREASE_40_PERCENT, "MONETA")
        assertNull(vm.currentViewState.errorMessage)
        assertNull(vm.currentViewState.paymentData)
        assertFalse(tokens.hasRefreshToken())

        app.signIn()
        vm.initPayment(TariffCatalog.PRO_YEAR_INCREASE_40_PERCENT, "NO_SUCH_PROVIDER")
        // The backend refuses the unknown provider with 400, and the view model puts that status
        // into its error message.
        assertTrue(vm.currentViewState.errorMessage!!.contains("400"))
        assertNull(vm.currentViewState.paymentData)
    }
}
