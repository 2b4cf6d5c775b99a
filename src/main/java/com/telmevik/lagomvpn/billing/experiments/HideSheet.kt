/*
 * Suspends until the given sheet state finishes hiding its bottom sheet.
 */
package com.telmevik.lagomvpn.billing.experiments

import androidx.compose.material3.SheetState

private suspend fun hideSheet(sheetState: SheetState) {
    sheetState.hide()
}
