package com.telmevik.lagomvpn.billing

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.telmevik.resources.R
import org.koin.compose.koinInject

/**
 * Remembers a [PaywallGate] bound to the composition's coroutine scope and
 * the Koin-provided [PurchaseEligibilityGate]. Errors surface as a generic
 * long toast.
 */
@Composable
fun rememberPaywallGate(): PaywallGate {
    val gate: PurchaseEligibilityGate = koinInject()
    val scope = rememberCoroutineScope()
    // Read during composition because the onError lambda runs outside it and cannot read
    // LocalContext.
    val context = LocalContext.current
    // Keying on all three rebuilds the gate when any changes, so errors never toast through a
    // stale context.
    return remember(gate, scope, context) {
        PaywallGate(
            scope = scope,
            eligibilityGate = gate,
            onError = {
                Toast
                    .makeText(context, context.getString(R.string.error_generic), Toast.LENGTH_LONG)
                    .show()
            },
        )
    }
}
