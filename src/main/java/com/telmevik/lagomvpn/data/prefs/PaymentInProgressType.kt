package com.telmevik.lagomvpn.data.prefs

/**
 * Type of payment in progress.
 */
enum class PaymentInProgressType {
    /**
     * setPaymentInProgress persists these names as strings, so keep them stable.
     */
    NONE,               // No payment in progress
    PAYMENT_RENEWAL,    // Regular renewal payment
    GRACE_PERIOD,       // Payment during grace period
    EXPIRED_GRACE_PERIOD // Payment during expired grace period
}
