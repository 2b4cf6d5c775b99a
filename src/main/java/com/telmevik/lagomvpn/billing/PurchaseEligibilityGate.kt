package com.telmevik.lagomvpn.billing

/**
 * Suspend-shaped eligibility gate run before a purchase flow.
 */
interface PurchaseEligibilityGate {
    /** Outcome of a single pre-flight. */
    enum class Result {
        Allow,

        Reauth,

        Error,
    }

    /**
     * Runs the eligibility pre-flight and returns its outcome.
     */
    suspend fun evaluate(): Result
}
