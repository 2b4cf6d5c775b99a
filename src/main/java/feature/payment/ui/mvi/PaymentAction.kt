/*
 * One-off payment events: success, error, or login navigation with invoice details.
 */
package feature.payment.ui.mvi

sealed interface PaymentAction {
    object Success : PaymentAction
    object Error : PaymentAction
    data class NavigateToLogin(
        val postPaid: Boolean,
        val invoiceId: String?
    ) : PaymentAction

}
