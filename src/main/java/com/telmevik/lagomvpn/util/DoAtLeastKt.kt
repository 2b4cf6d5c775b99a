package com.telmevik.lagomvpn.util

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay

/**
 Performs the provided action, and if it finishes in less than [ms], then the job waits
 and returns [ms] later.
 */
suspend fun <T> doAtLeast(ms: Duration, block: suspend () -> T): T {
    // Wall-clock time, so a clock change while block runs changes the wait.
    val start = System.currentTimeMillis()
    val ret = block()
    val elapsedMs = (System.currentTimeMillis() - start).toDuration(DurationUnit.MILLISECONDS)
    // Example: ms 500, block takes 120 ms, so it waits 380 ms. A slower block returns at once.
    if (elapsedMs < ms) {
        delay(ms - elapsedMs)
    }
    return ret
}
