package com.telmevik.lagomvpn.promo.component

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

private class ToolbarVisibilityTracker(
    private val lazyListState: LazyListState,
    private val isToolbarVisible: MutableState<Boolean>
) {

    // Shows the toolbar again once the list is scrolled back to its very top
    suspend fun run() {
        // snapshotFlow emits only when this boolean changes, so scrolling mid-list sends nothing.
        snapshotFlow {
            // Both must hold: item 0 scrolled by 40 px is not the top.
            lazyListState.firstVisibleItemIndex == 0 &&
                lazyListState.firstVisibleItemScrollOffset == 0
        }.collect(ToolbarVisibilityCollector(isToolbarVisible))
    }
}
