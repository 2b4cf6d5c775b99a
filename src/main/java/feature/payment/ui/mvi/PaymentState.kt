/*
 * Payment screen state: the loaded data, a loading flag, providers, a postpaid flag and optional
 * error text.
 */
package feature.payment.ui.mvi

import feature.payment.data.model.PaymentData
import feature.payment.data.model.Provider

data class PaymentState(
    val paymentData: PaymentData?,
    val isLoading: Boolean,
    val providers: List<Provider> = emptyList(),
    val postPaid: Boolean = false,
    val errorMessage: String? = null,
)
