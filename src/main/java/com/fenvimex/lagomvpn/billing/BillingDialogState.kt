/*
 * Only one dialog state holds at a time; ShowQr carries the chosen tariff id and the link that its
 * QR code encodes.
 */
package com.fenvimex.lagomvpn.billing

/**
 * Which billing dialog the main screen shows: none, the tariff picker, or a payment QR code.
 */
sealed class BillingDialogState {
    data object None : BillingDialogState()
    data object SelectTariff : BillingDialogState()
    data class ShowQr(val tariffId: String, val qrLink: String) : BillingDialogState()
}
