/*
 * Suspends for 120 milliseconds without blocking, then passes index to onRate.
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
