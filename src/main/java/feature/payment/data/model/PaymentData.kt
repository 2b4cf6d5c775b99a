/*
 * Pairs a payment URL with an invoice id that may be absent.
 */
package feature.payment.data.model

data class PaymentData(
    val paymentUrl: String,
    val invoiceId: String?
)
