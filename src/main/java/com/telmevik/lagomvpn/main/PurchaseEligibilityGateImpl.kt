/*
 * Turns the repository's eligibility check into a purchase gate result, logging the user out and
 * asking for reauthentication when the account is not eligible or not found, and reporting Error
 * otherwise.
 */
package com.telmevik.lagomvpn.main

import com.telmevik.lagomvpn.auth.domain.AuthManager
import com.telmevik.lagomvpn.billing.PurchaseEligibilityGate
import com.telmevik.lagomvpn.subscription.domain.EligibilityDecision
import com.telmevik.lagomvpn.subscription.domain.PaymentEligibilityRepository

import features.eventbus.LogoutReason

class PurchaseEligibilityGateImpl(
    private val eligibilityRepository: PaymentEligibilityRepository,
    private val authManager: AuthManager
) : PurchaseEligibilityGate {

    override suspend fun evaluate(): PurchaseEligibilityGate.Result =
        when (val decision = eligibilityRepository.check()) {
            is EligibilityDecision.Eligible -> PurchaseEligibilityGate.Result.Allow
            is EligibilityDecision.NotEligible -> {
                // Logout completes before Reauth is returned, so the caller sees a signed-out
                // session when it acts on the result.
                authManager.logout(LogoutReason.Logout)
                PurchaseEligibilityGate.Result.Reauth
            }

            is EligibilityDecision.NotFound -> {
                // A missing account logs out with the AccountDeleted reason rather than a plain
                // logout.
                authManager.logout(LogoutReason.AccountDeleted)
                PurchaseEligibilityGate.Result.Reauth
            }

            is EligibilityDecision.Unauthorized,
            is EligibilityDecision.TransientError -> PurchaseEligibilityGate.Result.Error
        }
}
