/*
 * Runs a suspend eligibility check before a paywall opens, calling onAllow on Allow and onError on
 * Error. The inFlight flag drops repeat requests while a check runs. rememberPaywallGate builds
 * one gate per composition and shows a long generic toast on error.
 */
package com.telmevik.lagomvpn.billing

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.telmevik.resources.R
import org.koin.compose.koinInject

class PaywallGate(
    private val scope: CoroutineScope,
    private val gate: PurchaseEligibilityGate,
    private val onError: () -> Unit
) {
    /**
     * The flag is set on the calling thread before launch, so taps during a running check return
     * at once.
     */
    private var inFlight = false

    fun request(onAllow: () -> Unit) {
        if (inFlight) return

        inFlight = true
        scope.launch {
            try {
                when (gate.evaluate()) {
                    PurchaseEligibilityGate.Result.Allow -> onAllow()
                    PurchaseEligibilityGate.Result.Reauth -> {
                    }

                    PurchaseEligibilityGate.Result.Error -> onError()
                }
            } finally {
                // This runs on exception or cancellation too, so a failed check never leaves the
                // gate blocked.
                inFlight = false
            }
        }
    }
}

/**
 * Remembers a [PaywallGate] bound to the composition's coroutine scope and
 * the Koin-provided [PurchaseEligibilityGate]. Errors surface as a generic
 * long toast.
 */
@Composable
fun rememberPaywallGate(): PaywallGate {
    val gate: PurchaseEligibilityGate = koinInject()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // The gate is rebuilt when gate, scope or context changes, starting with a cleared inFlight
    // flag.
    return remember(gate, scope, context) {
        PaywallGate(
            scope = scope,
            gate = gate,
            onError = {
                Toast
                    .makeText(context, context.getString(R.string.error_generic), Toast.LENGTH_LONG)
                    .show()
            },
        )
    }
}
