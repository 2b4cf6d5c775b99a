/*
 * Waits 120 ms by suspending the coroutine, then calls onRate with index.
 */
package com.telmevik.lagomvpn.review_sheets

import kotlinx.coroutines.delay

private suspend fun rateAfterDelay(
    scope: kotlinx.coroutines.CoroutineScope,
    onRate: (Int) -> Unit,
    index: Int
) {
    delay(120)
    onRate(index)
}
