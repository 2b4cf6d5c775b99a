/*
 * Wraps the VPN feature for callers: it exposes the feature's connection and bypass state flows,
 * checks whether the active network reports internet capability, and starts or stops the tunnel.
 * Connecting first stops any session that is not already Disconnected and waits up to three
 * seconds for the state flow to report Disconnected. It then connects with the given server
 * config. Failures other than cancellation are logged and returned as CallResult.Error.
 */
package com.telmevik.lagomvpn.main.domain.usecases

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import com.telmevik.lagomvpn.util.network.CallResult
import com.telmevik.lagomvpn.vpn_gate.VpnConnectionStatus
import com.telmevik.lagomvpn.vpn_gate.VpnGateFeature
import com.telmevik.lagomvpn.vpn_gate.dto.ServerConfig
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Maximum time to wait for the VPN to report disconnected after a stop request.
 */
private const val SERVICE_STOP_AWAIT_MS = 3_000L

class VpnConnectionUseCase(
    private val vpnGateFeature: VpnGateFeature,
    private val context: Context,
) {
    val connectionState: StateFlow<VpnConnectionStatus> get() = vpnGateFeature.connectionState

    val bypassActive: StateFlow<Boolean> get() = vpnGateFeature.bypassActive

    /**
     * A missing connectivity service, active network or capability set each yields false.
     */
    fun isInternetAvailable(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false

        val currentNetwork = connectivityManager.activeNetwork
            ?: return false

        val capabilities = connectivityManager
            .getNetworkCapabilities(currentNetwork)
            ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    suspend fun connect(
        serverConfig: ServerConfig,
    ): CallResult<Unit> = try {
        stopAndAwaitDisconnected()
        vpnGateFeature.connect(serverConfig)
        CallResult.Success(Unit)
    } catch (ex: Throwable) {
        // Rethrown so coroutine cancellation keeps propagating instead of becoming an error
        // result.
        if (ex is CancellationException) throw ex
        Log.e("CallForResult", "Error[${ex::class.simpleName}]: ${ex.message}")
        CallResult.Error(ex)
    }

    private suspend fun stopAndAwaitDisconnected() {
        // Skips the stop request when the state already reads Disconnected.
        if (connectionState.value == VpnConnectionStatus.Disconnected) {
            return
        }
        disconnect()
        // If the timeout elapses, the null result is ignored and connect proceeds anyway.
        withTimeoutOrNull(SERVICE_STOP_AWAIT_MS) {
            connectionState.first { it == VpnConnectionStatus.Disconnected }
        }
    }

    suspend fun disconnect() {
        vpnGateFeature.disconnect()
    }

    fun isRunning(): Boolean = vpnGateFeature.isRunning()
}
