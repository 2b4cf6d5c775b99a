/*
 * Holds fixed error texts for expired subscriptions and failed payments.
 */
package com.fenvimex.lagomvpn.domain

object SubscriptionErrors {
    const val SUBSCRIPTION_EXPIRED = "subscription expired"
    const val PAYMENT_FAILED = "payment failed"
}
