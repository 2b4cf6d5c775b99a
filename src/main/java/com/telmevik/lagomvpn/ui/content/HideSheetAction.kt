/*
 * Suspend action that hides the held sheet state, returning once SheetState.hide has finished.
 */
package com.telmevik.lagomvpn.ui.content

import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope

internal class HideSheetAction(
    private val sheetState: SheetState
): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        sheetState.hide()
    }
}
