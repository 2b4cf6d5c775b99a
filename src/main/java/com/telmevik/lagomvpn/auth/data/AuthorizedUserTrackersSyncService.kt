/*
 * Uploads analytics trackers to the backend and wraps any failure in a CallResult. syncIfNeeded
 * runs once per userId: it assigns the device, sends the trackers, then records the user as synced
 * in preferences. A failure at any step therefore leaves the flag unset, so the next call retries.
 * sendTrackersAfterLogin sends the trackers without checking or setting that flag.
 */
package com.telmevik.lagomvpn.auth.data

import android.util.Log
import com.telmevik.lagomvpn.data.prefs.UserPreferencesStore
import com.telmevik.lagomvpn.util.device_id.DeviceIdProvider
import com.telmevik.lagomvpn.util.network.CallResult
import com.telmevik.lagomvpn.util.network.getOrThrow
import java.util.concurrent.CancellationException

class AuthorizedUserTrackersSyncService(
    private val authService: AuthService,
    private val analyticsTrackersProvider: AnalyticsTrackersProvider,
    private val userPreferencesStore: UserPreferencesStore,
    private val deviceIdProvider: DeviceIdProvider
) {
    suspend fun syncIfNeeded(userId: String): CallResult<Unit> = try {
        if (!userPreferencesStore.areApplicationTrackersSynced(userId)) {
            // The device is assigned before the trackers go out, so if assignment fails, no
            // trackers are sent.
            authService.assignDevice(deviceId = deviceIdProvider.deviceId).getOrThrow()

            sendTrackersAndMark(userId)
        }
        CallResult.Success(Unit)
    } catch (e: CancellationException) {
        // Cancellation must reach the caller
        throw e
    } catch (e: Throwable) {
        // Any other Throwable is logged and returned as CallResult.Error, so callers never see it
        // thrown.
        Log.e("CallForResult", "Error[${e::class.simpleName}]: ${e.message}")
        CallResult.Error(e)
    }

    suspend fun sendTrackersAfterLogin(): CallResult<Unit> = try {
        val trackers = analyticsTrackersProvider.getTrackers().getOrThrow()
        authService.sendTrackers(trackers).getOrThrow()
        // Only the tracker types are logged, not the whole tracker objects.
        Log.d(TAG, "Trackers sent after login: ${trackers.map { it.type }}")
        CallResult.Success(Unit)
    } catch (e: CancellationException) {
        // Cancellation must reach the caller
        throw e
    } catch (e: Throwable) {
        Log.e("CallForResult", "Error[${e::class.simpleName}]: ${e.message}")
        CallResult.Error(e)
    }

    private suspend fun sendTrackersAndMark(userId: String) {
        val trackers = analyticsTrackersProvider.getTrackers().getOrThrow()
        authService.sendTrackers(trackers).getOrThrow()
        userPreferencesStore.markApplicationTrackersSynced(userId)
        Log.d(TAG, "Trackers synced for userId=$userId: ${trackers.map { it.type }}")
    }

    private companion object {
        const val TAG = "TrackersSync"
    }
}
