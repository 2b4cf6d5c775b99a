package com.telmevik.lagomvpn.promo.component

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

class ToolbarNestedScrollConnection(
    private val isToolbarVisible: MutableState<Boolean>
) : NestedScrollConnection {

    // Hides the toolbar while scrolling down the list and shows it while scrolling up; consumes nothing
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        when {
            // Deltas within ±1 px change nothing, so small jitter doesn't toggle the toolbar;
            // negative y is a drag toward the list's end.
            available.y < -1f -> isToolbarVisible.value = false
            available.y > 1f -> isToolbarVisible.value = true
        }
        return Offset.Zero
    }
}
