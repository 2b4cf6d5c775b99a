/*
 * Polls a background task until it reaches a terminal status, retrying failed requests and
 * throwing TaskError on rejection, failure or timeout.
 */
package com.telmevik.lagomvpn.network.backgroundtask

import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.TimeSource
import kotlin.time.toDuration
import kotlinx.coroutines.delay

suspend fun BackgroundTaskApi.pollBackgroundTask(
    taskId: String,
    interval: Duration = 700.toDuration(DurationUnit.MILLISECONDS),
    timeout: Duration = 30.toDuration(DurationUnit.SECONDS),
): BackgroundTaskState {
    // A monotonic mark is unaffected by wall-clock changes.
    val deadline = TimeSource.Monotonic.markNow()
    while (true) {
        // Checked before each request, so defaults allow at most about 43 polls (30 s / 0.7 s).
        if (deadline.elapsedNow() >= timeout) throw TaskError.Timeout()
        val state = try {
            getBackgroundTask(taskId)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            delay(interval)
            continue
        }
        // Any other status waits one interval and polls again.
        when (state.status) {
            "succeeded" -> return state
            "rejected" ->
                throw TaskError.Rejected(state.errorCode, state.errorMessage)
            "failed", "expired", "cancelled" ->
                throw TaskError.Failed(state.errorCode, state.errorMessage)
            else -> delay(interval)
        }
    }
}
