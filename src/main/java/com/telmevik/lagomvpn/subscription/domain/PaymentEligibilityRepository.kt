package com.telmevik.lagomvpn.subscription.domain

/**
 * Outcomes come back as values, so callers only need to let cancellation propagate.
 */
interface PaymentEligibilityRepository {
    /**
     * Calls GET /api/v1/payment-eligibilities.
     * Maps the outcome to an [EligibilityDecision]; failures other than cancellation become [EligibilityDecision.TransientError].
     */
    suspend fun check(): EligibilityDecision
}
