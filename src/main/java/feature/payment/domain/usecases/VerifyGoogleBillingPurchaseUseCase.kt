/*
 * Verifies a Google Play billing purchase through the payment repository and turns the outcome
 * into a CallResult. A request is built from a fixed package name, the base plan id and the
 * purchase token. Loading passes through unchanged. A 409 conflict whose body decodes with the
 * active-subscription error code becomes a Success with success forced to true. A Success whose
 * payload reports success as false becomes an Error carrying VerifyGoogleBillingPurchaseException.
 */
package feature.payment.domain.usecases

import com.telmevik.lagomvpn.util.network.CallResult

import feature.payment.data.PaymentRepository
import feature.payment.data.model.GoogleBillingVerifyRequest
import feature.payment.data.model.GoogleBillingVerifyResponse

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

import retrofit2.HttpException

class VerifyGoogleBillingPurchaseUseCase(
    private val paymentRepository: PaymentRepository
) {

    suspend operator fun invoke(
        basePlanId: String,
        purchaseToken: String
    ): CallResult<GoogleBillingVerifyResponse> {
        val request = GoogleBillingVerifyRequest(
            GOOGLE_PACKAGE_NAME,
            basePlanId,
            purchaseToken
        )
        val callResult = paymentRepository.verifyGoogleBillingPurchase(request)
        return when (callResult) {
            is CallResult.Loading -> callResult
            is CallResult.Error -> {
                val httpException = callResult.error as? HttpException
                // A conflict reporting an already active subscription counts as a successful verification
                if (httpException?.code() == HTTP_CONFLICT) {
                    val errorBody = httpException.response()?.errorBody()?.string()
                    val payload = errorBody?.let {
                        // A missing, empty or malformed body gives a null payload, so the original
                        // error is returned instead of a parse exception.
                        runCatching {
                            json.decodeFromString(
                                GoogleBillingVerifyResponse.serializer(),
                                it
                            )
                        }.getOrNull()
                    }
                    // errorCode is a JSON element, so only a primitive whose string content
                    // matches exactly counts.
                    if (payload?.errorCode?.jsonPrimitive?.contentOrNull == ACTIVE_SUBSCRIPTION_ERROR) {
                        return CallResult.Success(payload.copy(success = true))
                    }
                }
                // Any other error, including a conflict with a different error code, is returned
                // unchanged.
                callResult
            }
            is CallResult.Success -> {
                val payload = callResult.data
                if (!payload.success) {
                    // errorCode is rendered in its JSON form, so a string code keeps its quotes in
                    // the message.
                    CallResult.Error(
                        VerifyGoogleBillingPurchaseException(
                            errorMessage = payload.errorMessage,
                            errorCode = payload.errorCode?.toString()
                        )
                    )
                } else {
                    callResult
                }
            }
        }
    }

    companion object {
        private const val GOOGLE_PACKAGE_NAME = "com.example.app"
        private const val ACTIVE_SUBSCRIPTION_ERROR = "ACTIVE_GOOGLE_SUBSCRIPTION_EXISTS"
        private const val HTTP_CONFLICT = 409
        /**
         * Ignoring unknown keys keeps extra fields in a conflict body from making decoding fail.
         */
        private val json = Json { ignoreUnknownKeys = true }
    }

    /**
     * With a null message and code 42, the message reads "Google purchase verification failed
     * (code: 42)".
     */
    class VerifyGoogleBillingPurchaseException(errorMessage: String?, errorCode: String?) :
        IllegalStateException(
            buildString {
                append(errorMessage ?: "Google purchase verification failed")
                if (!errorCode.isNullOrBlank()) {
                    append(" (code: ")
                    append(errorCode)
                    append(")")
                }
            }
        )
}
