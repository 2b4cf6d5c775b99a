@file:Suppress("ktlint:standard:function-naming", "ktlint:standard:filename")

package com.telmevik.lagomvpn.billing.components

import androidx.compose.runtime.Composable

/**
 * Preview with placeholder texts. onDismissRequest is a no-op, so nothing reacts when the sheet
 * asks to close.
 */
internal val billingComparisonHintBottomSheetPreview: @Composable () -> Unit = {
    val help = ComparisonRow.Help("Preview Title", "Preview Description", "Preview Button")
    BillingComparisonHintBottomSheet(help = help, onDismissRequest = {})
}
