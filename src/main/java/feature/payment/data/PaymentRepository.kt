/*
 * Declares the payment data operations: listing providers, starting a payment, checking its status
 * and verifying a Google Play purchase. The first three report failure through Kotlin Result,
 * while purchase verification returns CallResult.
 */
package feature.payment.data

import com.telmevik.lagomvpn.util.network.CallResult
import feature.payment.data.model.GoogleBillingVerifyRequest
import feature.payment.data.model.GoogleBillingVerifyResponse
import feature.payment.data.model.InitPaymentRequest
import feature.payment.data.model.InitPaymentResponse
import feature.payment.data.model.PaymentStatusResponse
import feature.payment.data.model.ProvidersResponse

interface PaymentRepository {
    suspend fun getProviders(
        providerPlatform: String = "ANDROID_APP",
        isActive: Boolean = true
    ): Result<ProvidersResponse>

    /**
     * Callers must pass exactly one of the two identifiers, or the implementation returns a
     * failure.
     */
    suspend fun getPaymentStatus(
        invoiceId: String? = null,
        providerPaymentId: String? = null
    ): Result<PaymentStatusResponse>

    suspend fun initPayment(body: InitPaymentRequest): Result<InitPaymentResponse>

    suspend fun verifyGoogleBillingPurchase(body: GoogleBillingVerifyRequest): CallResult<GoogleBillingVerifyResponse>
}
