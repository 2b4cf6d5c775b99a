package com.telmevik.lagomvpn.billing

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import com.fenvimex.lagomvpn.data.BillingData
import com.fenvimex.lagomvpn.domain.BillingViewModel
import com.telmevik.resources.R

private const val PURCHASE_PROVIDER_GOOGLE_PLAY = "GOOGLE_PLAY"

@Composable
fun rememberGoogleBillingState(
    viewModel: BillingViewModel,
    isRuRegion: Boolean,
    selectedBillingOption: BillingData?,
    onPurchaseSuccess: () -> Unit,
): GoogleBillingState {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The wrapper always invokes the latest onPurchaseSuccess, so the remembered state never calls
    // a stale lambda after recomposition.
    val currentOnPurchaseSuccess = rememberUpdatedState(onPurchaseSuccess)
    // Keyed on viewModel: a new viewModel builds a new state, and the DisposableEffect below
    // disconnects the old one and connects the new one.
    val state = remember(viewModel) { GoogleBillingState(viewModel, scope) }

    // These are reassigned on every recomposition, so the state always sees the current region and
    // selection.
    state.ruRegion = isRuRegion
    state.selectedBillingOption = selectedBillingOption
    state.onPurchaseSuccess = { currentOnPurchaseSuccess.value.invoke() }

    DisposableEffect(state) {
        state.connect(context)

        onDispose { state.disconnect() }
    }

    return state
}

// Sort key by billing period length in months; unknown periods sort last.
private fun String?.toPlanSortKey(): Int = when (this) {
    "P1W" -> 0
    "P1M" -> 1
    "P3M" -> 3
    "P1Y" -> 12
    else -> Int.MAX_VALUE
}

/**
 * Maps a period title to an ISO 8601 period string; any other title gives null, which sorts last.
 */
private fun BillingData.toGoogleBillingPeriodKey(): String? = when (periodTitle) {
    R.string.week_1_title -> "P1W"
    R.string.month_1_title -> "P1M"
    R.string.month_3_title -> "P3M"
    R.string.month_12_title -> "P1Y"
    else -> null
}

// Walks the ContextWrapper chain until an Activity is found.
private fun Context.findActivityOrNull(): Activity? {
    var current = this
    // Stops at the first context that is not a wrapper and returns null if no Activity was found.
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}
