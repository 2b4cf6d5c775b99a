/*
 * Collects up to three device identifiers from two analytics services and wraps each non-blank one
 * as an ApplicationTracker tagged with its type constant. It returns them as a CallResult. An
 * empty list or any failure from the await calls becomes an Error, while coroutine cancellation is
 * rethrown so the caller's scope still stops.
 */
package com.telmevik.lagomvpn.auth.data

import android.util.Log
import com.telmevik.lagomvpn.analytics.data.service.AdjustAnalyticsService
import com.telmevik.lagomvpn.analytics.data.service.AppMetricsAnalyticsService
import com.telmevik.lagomvpn.auth.api.ApplicationTracker
import com.telmevik.lagomvpn.util.network.CallResult
import java.util.concurrent.CancellationException

class AnalyticsTrackersProvider(
    private val adjustAnalyticsService: AdjustAnalyticsService,
    private val appMetricsAnalyticsService: AppMetricsAnalyticsService,
) {

    suspend fun getTrackers(): CallResult<List<ApplicationTracker>> = try {
        val trackers = listOfNotNull(
            adjustAnalyticsService.awaitGoogleAdId().toTrackerOrNull(GPS_ADID),
            adjustAnalyticsService.awaitAdid().toTrackerOrNull(ADID),
            appMetricsAnalyticsService.awaitDeviceIdHash().toTrackerOrNull(APPMETRICA_DEVICE_ID),
        )

        // Throwing here sends the empty case through the catch below, so it is logged and returned
        // as CallResult.Error rather than as a Success with no items.
        if (trackers.isEmpty()) {
            throw IllegalStateException("No trackers available")
        }

        CallResult.Success(trackers)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Log.e("CallForResult", "Error[${e::class.simpleName}]: ${e.message}")
        CallResult.Error(e)
    }

    /**
     * The value is trimmed first, so one that is only whitespace is dropped like null, and the
     * tracker keeps the trimmed text.
     */
    private fun String?.toTrackerOrNull(type: String): ApplicationTracker? =
        this?.trim()?.takeIf { it.isNotEmpty() }?.let { value ->
            ApplicationTracker(type, value)
        }

    private companion object {
        const val ADID = "adid"
        const val APPMETRICA_DEVICE_ID = "appmetrica_device_id"
        const val GPS_ADID = "gps_adid"
    }
}
