/*
 * Retrofit API for the payment backend. Each suspend method returns the decoded response body and
 * throws on failure, and PaymentRepositoryImpl turns those exceptions into result types. Paths
 * that start with a slash replace any path in the base URL.
 */
package feature.payment.data

import feature.payment.data.model.GoogleBillingVerifyRequest
import feature.payment.data.model.GoogleBillingVerifyResponse
import feature.payment.data.model.InitPaymentRequest
import feature.payment.data.model.InitPaymentResponse
import feature.payment.data.model.PaymentStatusResponse
import feature.payment.data.model.ProvidersResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PaymentService {
    @POST("/api/v1/payments/init")
    suspend fun initPayment(@Body body: InitPaymentRequest): InitPaymentResponse

    @GET("/api/v1/payments/status")
    suspend fun getPaymentStatus(
        @Query("invoice_id") invoiceId: String? = null,
        @Query("provider_payment_id") providerPaymentId: String? = null
    ): PaymentStatusResponse

    @GET("/api/v1/providers/")
    suspend fun getProviders(
        @Query("provider_platform") providerPlatform: String = "ANDROID_APP",
        @Query("is_active") isActive: Boolean = true
    ): ProvidersResponse

    @POST("/api/v1/applications/android/google/billing/verify")
    suspend fun verifyGoogleBillingPurchase(@Body body: GoogleBillingVerifyRequest): GoogleBillingVerifyResponse
}
