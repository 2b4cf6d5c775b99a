/*
 * Finishes a login by assigning this device's ID through the auth service, invalidating the config
 * loader and then sending trackers. A failed device assignment is only logged and does not stop
 * the later steps. The tracker send runs on the application scope, so finalize returns without
 * waiting for it.
 */
package com.telmevik.lagomvpn.auth.domain

import android.util.Log
import com.telmevik.lagomvpn.auth.data.AuthService
import com.telmevik.lagomvpn.auth.data.AuthorizedUserTrackersSyncService
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import com.telmevik.lagomvpn.util.device_id.DeviceIdProvider
import com.telmevik.lagomvpn.util.network.CallResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LoginFinalizer(
    private val authService: AuthService,
    private val deviceIdProvider: DeviceIdProvider,
    private val loadConfigsUseCase: LoadConfigsUseCase,
    private val trackersSync: AuthorizedUserTrackersSyncService,
    private val applicationScope: CoroutineScope
) {

    @Suppress("TooGenericExceptionCaught")
    suspend fun finalize() {
        val deviceId = deviceIdProvider.deviceId
        val assignResult = authService.assignDevice(deviceId)
        if (assignResult is CallResult.Error) {
            Log.w(TAG, "Failed to assign device: ${assignResult.error.message}")
        }

        // This runs whether or not the device assignment succeeded.
        loadConfigsUseCase.invalidate()

        // Send trackers in background — failures are only logged.
        applicationScope.launch {
            // Because this coroutine belongs to applicationScope, cancelling the coroutine that
            // called finalize does not cancel this send.
            val result = trackersSync.sendTrackersAfterLogin()
            if (result is CallResult.Error) {
                Log.w(
                    TAG,
                    "Failed to send trackers after login: ${result.error.message}",
                    result.error
                )
            }
        }
    }

    private companion object {
        const val TAG = "LoginFinalizer"
    }
}
