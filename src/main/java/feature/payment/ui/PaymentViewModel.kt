/*
 * Runs the payment screen, from creating an invoice to confirming it. initPayment waits up to
 * three seconds for the user, asks the repository to create a payment and puts the confirmation
 * URL and invoice id into state. checkPaymentStatus then checks that invoice, reports the purchase
 * to analytics, marks the store as paid, reloads configs and emits a one-shot navigation action.
 * Screen state goes through updateState, while one-off events go through a buffered channel. The
 * invoice, tariff and provider fields written by initPayment are read later by checkPaymentStatus,
 * so a check without an explicit invoice id only works after a successful initPayment.
 */
package feature.payment.ui

import android.util.Log

import androidx.lifecycle.viewModelScope

import com.telmevik.lagomvpn.analytics.domain.model.PurchaseRevenue
import com.telmevik.lagomvpn.analytics.domain.usecases.MainMetricsUseCase
import com.telmevik.lagomvpn.data.prefs.PaymentStore
import com.telmevik.lagomvpn.mvvm.BaseViewModel
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import com.telmevik.lagomvpn.util.network.CookieExtractor

import feature.payment.data.PaymentRepository
import feature.payment.data.model.InitPaymentRequest
import feature.payment.data.model.PaymentData
import feature.payment.domain.TariffCatalog
import feature.payment.domain.usecases.CheckPaymentStatusUseCase
import feature.payment.ui.mvi.PaymentAction
import feature.payment.ui.mvi.PaymentState

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow

import org.json.JSONObject

import retrofit2.HttpException

/**
 * The initial state has no payment data, no loading flag and no error.
 */
class PaymentViewModel(
    private val paymentRepository: PaymentRepository,
    private val vpnConfigRepository: VpnConfigRepository,
    private val paymentStore: PaymentStore,
    private val checkPaymentStatusUseCase: CheckPaymentStatusUseCase,
    private val cookieExtractor: CookieExtractor,
    private val loadConfigsUseCase: LoadConfigsUseCase,
    private val mainMetricsUseCase: MainMetricsUseCase,
) : BaseViewModel<PaymentState>(PaymentState(paymentData = null, isLoading = false, errorMessage = null)) {

    /**
     * A buffered channel holds actions sent before the screen starts collecting them; anything
     * that is sent but never delivered is only logged.
     */
    private val _action = Channel<PaymentAction>(Channel.BUFFERED, onUndeliveredElement = { action ->
        Log.e(
            "PaymentViewModel",
            "Action $action was not delivered to consumer"
        )
    })
    /**
     * receiveAsFlow hands each action to just one collector, so a Success or Error event is
     * consumed once, not replayed like state.
     */
    internal val actions: Flow<PaymentAction>
        get() = _action.receiveAsFlow()

    /**
     * Set by a successful initPayment and used as the fallback when checkPaymentStatus gets no id.
     */
    private var currentInvoiceId: String? = null

    /** Контекст последней покупки для аналитики — заполняется в [initPayment]. */
    private var currentTariffId: String? = null
    private var currentProviderType: String? = null

    /**
     * Either a current refresh token or any past login counts as a session, and that decides
     * whether payment success goes to Success or to the login screen.
     */
    private fun hasActiveSession(): Boolean {
        val hasRefreshToken = cookieExtractor.hasRefreshToken()
        val wasEverAuthenticated = cookieExtractor.wasEverAuthenticated()
        return hasRefreshToken || wasEverAuthenticated
    }

    /**
     * On every path this ends with isLoading false: a user timeout, a created payment or a
     * failure.
     */
    suspend fun initPayment(tariffId: String, providerType: String) {
        updateState { copy(isLoading = true, errorMessage = null) }
        currentTariffId = tariffId
        currentProviderType = providerType

        // Ждём данных пользователя не дольше 3 секунд
        val user =
            withTimeoutOrNull(3000) { vpnConfigRepository.userFlow.filterNotNull().first() }

        // A null here means the three-second timeout expired before a non-null user was emitted.
        if (user == null) {
            updateState {
                copy(
                    isLoading = false,
                    errorMessage = "Не удалось получить данные пользователя"
                )
            }
            return
        }

        // A blank user id is sent as null rather than as an empty string.
        val userId = user.id.takeIf { it.isNotBlank() }
        val request = InitPaymentRequest(
            tariffId = tariffId,
            providerType = providerType,
            platformInfo = "ANDROID_APP",
            userId = userId,
            utm = mapOf("source" to "android", "medium" to "app")
        )
        val result = paymentRepository.initPayment(request)
        if (result.isSuccess) {
            val data = result.getOrThrow()
            currentInvoiceId = data.invoiceId
            // The invoice id is also persisted, so it outlives this ViewModel.
            paymentStore.saveLastInvoiceId(data.invoiceId)
            updateState {
                copy(
                    paymentData = PaymentData(
                        paymentUrl = data.confirmationUrl,
                        invoiceId = data.invoiceId
                    ),
                    isLoading = false
                )
            }
        }
        // Result holds either a value or an exception, so this block runs only when the success
        // branch above did not.
        result.exceptionOrNull()?.let { e ->
            if (isAnonymousPurchaseBlocked(e)) {
                // Сбрасываем сохранённые токены.
                // Состояние без ошибки.
                cookieExtractor.clearAll()
                updateState { copy(isLoading = false, errorMessage = null) }
            } else {
                updateState {
                    copy(
                        isLoading = false,
                        errorMessage = e.message ?: "Ошибка создания платежа"
                    )
                }
            }
        }
    }

    /**
     * Покупка заблокирована для анонимного пользователя: HTTP 403 с кодом ошибки PAYMENTS-001.
     */
    private fun isAnonymousPurchaseBlocked(e: Throwable): Boolean {
        // Only an HTTP 403 can be the blocked case; any other error goes to the normal error
        // message.
        if (e !is HttpException || e.code() != 403) return false
        // Reading the body can throw, and the body may be absent; both cases give false instead of
        // crashing.
        val body = runCatching { e.response()?.errorBody()?.string() }.getOrNull() ?: return false
        // Malformed JSON gives null, and optString gives an empty string for a missing key, so
        // neither matches the code.
        return runCatching { JSONObject(body).optString("error_code") }.getOrNull() ==
                PAYMENTS_BLOCKED_ERROR_CODE
    }

    /**
     * Only clears the spinner; the payment data stays so the form remains usable.
     */
    fun onFormDisplayed() {
        updateState { copy(isLoading = false) }
    }

    /**
     * Resets all three state fields, so the screen returns to its initial look.
     */
    fun onPaymentCancelled() {
        updateState { copy(paymentData = null, isLoading = false, errorMessage = null) }
    }

    /**
     * The returned Job lets callers wait for or cancel the check.
     */
    fun checkPaymentStatus(invoiceId: String? = null): Job = viewModelScope.launch {
        updateState { copy(isLoading = true, errorMessage = null) }
        val id = invoiceId ?: currentInvoiceId
        if (id == null) {
            updateState { copy(isLoading = false, errorMessage = "Invoice ID is missing") }
            return@launch
        }

        // getOrThrow inside runCatching treats a failed result and a thrown exception as the same
        // error path.
        val checkResult = runCatching { checkPaymentStatusUseCase(id).getOrThrow() }
        checkResult.exceptionOrNull()?.let { e ->
            updateState {
                copy(
                    paymentData = null,
                    isLoading = false,
                    errorMessage = e.localizedMessage
                )
            }
            _action.send(PaymentAction.Error)
            return@launch
        }

        val response = checkResult.getOrThrow()
        // The loading flag is cleared before the Error action and the message is set after it, so
        // collectors see the action while the old payment data is still in state.
        if (!response.isPaid) {
            updateState { copy(isLoading = false) }
            _action.send(PaymentAction.Error)
            updateState { copy(paymentData = null, errorMessage = "Платеж не завершен") }
            return@launch
        }

        // Оплата прошла — передаём pricingId в аналитику.
        reportPurchaseSuccess(id, response.pricingId)
        paymentStore.markAsPaid()

        // Config reloading is requested with waitForPro = true right after the payment is
        // confirmed.
        loadConfigsUseCase.invalidate(waitForPro = true)

        // Without a session, the login screen gets postPaid = true and the invoice id, so the
        // payment can be linked after signing in.
        if (hasActiveSession()) {
            _action.send(PaymentAction.Success)
        } else {
            _action.send(PaymentAction.NavigateToLogin(postPaid = true, invoiceId = id))
        }
    }

    /**
     * Отправляет событие покупки в аналитику с тем тарифом, который был выбран на экране покупки.
     * Сумму берём из [TariffCatalog].
     * Контекст сбрасывается после отправки.
     */
    private suspend fun reportPurchaseSuccess(invoiceId: String, pricingId: String?) {
        // The tariff chosen in initPayment wins; the backend pricingId is used only when this
        // ViewModel did not start the purchase.
        val tariffId = currentTariffId ?: pricingId
        val tariff = TariffCatalog.byId(tariffId)
        // An unknown tariff still reports its raw id as the name, and an empty name when both ids
        // are null.
        val contentName = tariff?.name ?: tariffId.orEmpty()
        val provider = currentProviderType ?: PURCHASE_PROVIDER_UNKNOWN

        // Revenue is sent only for tariffs in the catalog; for example, priceRub 299 gives
        // priceMicros 299000000.
        val revenue = tariff?.let {
            PurchaseRevenue(
                priceMicros = it.priceRub * MICROS_PER_UNIT,
                currencyCode = "RUB",
                productId = tariffId.orEmpty(),
            )
        }

        mainMetricsUseCase.purchaseSuccess(
            tariff = contentName,
            provider = provider,
            transactionId = invoiceId,
            revenue = revenue,
        )

        // Контекст больше не нужен — следующая покупка зададит его через initPayment.
        currentTariffId = null
        // After this, a repeated status check falls back to the backend pricingId and the
        // "unknown" provider.
        currentProviderType = null
    }

    private companion object {
        /**
         * The number of micro-units in one currency unit, used to convert catalog prices to
         * priceMicros.
         */
        const val MICROS_PER_UNIT = 1_000_000L

        /** `providerType` покупки — если не задан, кладётся как "unknown". */
        const val PURCHASE_PROVIDER_UNKNOWN = "unknown"

        /**
         * Код ошибки бэкенда: анонимный пользователь не может создать платёж.
         */
        const val PAYMENTS_BLOCKED_ERROR_CODE = "PAYMENTS-001"
    }
}
