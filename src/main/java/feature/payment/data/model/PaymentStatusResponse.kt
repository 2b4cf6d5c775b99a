/*
 * Holds a payment status record decoded by kotlinx.serialization, mapping snake_case JSON keys
 * onto properties.
 */
package feature.payment.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only paidAt and expiresAt default to null, so their keys may be missing; every other property
 * has no default and must be present when decoding.
 */
@Serializable
data class PaymentStatusResponse(
    @SerialName("user_id")
    val userId: String,
    @SerialName("provider_id")
    val providerId: String,
    @SerialName("pricing_id")
    val pricingId: String,
    @SerialName("provider_payment_url")
    val providerPaymentUrl: String,
    @SerialName("provider_payment_id")
    val providerPaymentId: String,
    val status: String,
    @SerialName("paid_at")
    val paidAt: String? = null,
    @SerialName("expires_at")
    val expiresAt: String? = null,
    @SerialName("is_paid")
    val isPaid: Boolean,
    val id: String
)
