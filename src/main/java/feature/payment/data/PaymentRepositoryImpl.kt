/*
 * Adapts the Retrofit-backed PaymentService to PaymentRepository by turning thrown exceptions into
 * result values. The provider, init and status calls go through toResult, which wraps the service
 * call in runCatching. The status call first rejects input that does not set exactly one
 * identifier. Purchase verification instead maps to CallResult, logs failures and lets coroutine
 * cancellation propagate.
 */
package feature.payment.data

import android.util.Log
import com.telmevik.lagomvpn.util.network.CallResult
import feature.payment.data.model.GoogleBillingVerifyRequest
import feature.payment.data.model.GoogleBillingVerifyResponse
import feature.payment.data.model.InitPaymentRequest
import feature.payment.data.model.InitPaymentResponse
import feature.payment.data.model.PaymentStatusResponse
import feature.payment.data.model.ProvidersResponse
import java.util.concurrent.CancellationException

class PaymentRepositoryImpl(
    private val paymentService: PaymentService
): PaymentRepository {

    override suspend fun getProviders(
        providerPlatform: String,
        isActive: Boolean
    ): Result<ProvidersResponse> = toResult {
        paymentService.getProviders(providerPlatform, isActive)
    }

    override suspend fun initPayment(body: InitPaymentRequest): Result<InitPaymentResponse> = toResult {
        paymentService.initPayment(body)
    }

    override suspend fun getPaymentStatus(
        invoiceId: String?,
        providerPaymentId: String?
    ): Result<PaymentStatusResponse> {
        // This check runs before any network call, so passing both null or both set gives a
        // failure at once.
        if (!exactlyOneSet(invoiceId, providerPaymentId)) {
            return Result.failure(
                IllegalArgumentException("Exactly one of invoiceId or providerPaymentId must be provided")
            )
        }
        return toResult {
            paymentService.getPaymentStatus(invoiceId, providerPaymentId)
        }
    }

    // Cancellation is rethrown; any other failure is logged and returned as an error result.
    override suspend fun verifyGoogleBillingPurchase(body: GoogleBillingVerifyRequest): CallResult<GoogleBillingVerifyResponse> =
        try {
            CallResult.Success(paymentService.verifyGoogleBillingPurchase(body))
        } catch (e: CancellationException) {
            // Rethrowing lets the surrounding coroutine cancel normally instead of reporting
            // cancellation as an error.
            throw e
        } catch (e: Throwable) {
            Log.e("CallForResult", "Error[${e::class.simpleName}]: ${e.message}")
            CallResult.Error(e)
        }

    private inline fun <T> toResult(block: () -> T): Result<T> =
        runCatching { block() }

    /**
     * True only when exactly one argument is null: (null, "x") gives true xor false = true, while
     * (null, null) gives false.
     */
    private fun exactlyOneSet(a: Any?, b: Any?): Boolean = (a == null) xor (b == null)

}
