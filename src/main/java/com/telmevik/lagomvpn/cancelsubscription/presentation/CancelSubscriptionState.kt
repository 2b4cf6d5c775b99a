/*
 * Holds the cancel-subscription screen's state. Every field has a default, so a bare
 * CancelSubscriptionState() means not loading, no error, no success and empty texts.
 */
package com.telmevik.lagomvpn.cancelsubscription.presentation

data class CancelSubscriptionState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val isSuccess: Boolean = false,
    val isResumeSuccess: Boolean = false, // indique la réactivation
    val feedbackText: String = "",
    val renewalDate: String = "",
    val unsubscribeTariff: String = ""
)
