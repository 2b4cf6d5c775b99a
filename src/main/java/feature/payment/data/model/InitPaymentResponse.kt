/*
 * Describes the JSON reply to a payment start, read from snake_case keys.
 */
package feature.payment.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only confirmation_url must be present; a missing invoice_id or provider_payment_id decodes as
 * null.
 */
@Serializable
data class InitPaymentResponse(
    @SerialName("confirmation_url") val confirmationUrl: String,
    @SerialName("invoice_id") val invoiceId: String? = null,
    @SerialName("provider_payment_id") val providerPaymentId: String? = null,
)
