/*
 * Suspends until the activity's experiment fetcher reports ready, then returns true.
 */
package com.telmevik.lagomvpn

import kotlinx.coroutines.flow.first

internal class ExperimentReadyChecker(
    private val activity: MainActivity,
) {

    suspend fun check(): Boolean = activity.experimentFetcher.isReady.first { it }
}
