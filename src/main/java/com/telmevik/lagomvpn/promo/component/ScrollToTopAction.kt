/*
 * Smoothly scrolls the given list to its first item; run suspends until the animation ends.
 */
package com.telmevik.lagomvpn.promo.component

import androidx.compose.foundation.lazy.LazyListState

private class ScrollToTopAction(
    private val lazyListState: LazyListState
) {

    suspend fun run() {
        lazyListState.animateScrollToItem(0)
    }
}
