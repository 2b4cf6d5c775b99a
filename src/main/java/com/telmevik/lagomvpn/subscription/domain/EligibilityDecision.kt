/*
 * Closed set of eligibility outcomes; only NotEligible carries data, a reason from the server that
 * may be null.
 */
package com.telmevik.lagomvpn.subscription.domain

sealed interface EligibilityDecision {
    data object Eligible : EligibilityDecision
    data object NotFound : EligibilityDecision
    data class NotEligible(val reason: String?) : EligibilityDecision
    data object Unauthorized : EligibilityDecision
    data object TransientError : EligibilityDecision
}
