package com.telmevik.lagomvpn.billing

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PaywallGate(
    private val scope: CoroutineScope,
    private val gate: PurchaseEligibilityGate,
    private val onError: () -> Unit
) {
    private var inFlight = false

    fun request(onAllow: () -> Unit) {
        // Repeat requests are dropped while an evaluation is running.
        if (inFlight) return

        inFlight = true
        scope.launch {
            try {
                when (gate.evaluate()) {
                    PurchaseEligibilityGate.Result.Allow -> onAllow()
                    // Reauth neither allows nor reports an error.
                    PurchaseEligibilityGate.Result.Reauth -> {
                    }

                    PurchaseEligibilityGate.Result.Error -> onError()
                }
            } finally {
                // Runs even if evaluate or a callback throws, so the gate reopens. It clears only
                // after onAllow returns, so a request made inside onAllow is ignored.
                inFlight = false
            }
        }
    }
}
