/*
 * Describes the JSON body sent to start a payment, with snake_case keys set by SerialName.
 */
package feature.payment.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Callers must pass tariffId and providerType; the other three fields have defaults.
 */
@Serializable
data class InitPaymentRequest(
    @SerialName("tariff_id") val tariffId: String,
    @SerialName("provider_type") val providerType: String,
    @SerialName("platform_info") val platformInfo: String = "ANDROID_APP",
    @SerialName("user_id") val userId: String? = null,
    @SerialName("utm") val utm: Map<String, String>? = null,
)
