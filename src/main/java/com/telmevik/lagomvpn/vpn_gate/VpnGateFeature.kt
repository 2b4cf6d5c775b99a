/*
 * Contract for a VPN gate: suspending connect with a ServerConfig and disconnect, state flows for
 * connection and bypass, clearing of the stored config, and a synchronous isRunning check.
 */
package com.telmevik.lagomvpn.vpn_gate

import com.telmevik.lagomvpn.vpn_gate.dto.ServerConfig
import kotlinx.coroutines.flow.StateFlow

interface VpnGateFeature {
    val connectionState: StateFlow<VpnConnectionStatus>
    val bypassActive: StateFlow<Boolean>

    suspend fun connect(serverConfig: ServerConfig)
    suspend fun disconnect()
    fun clearStoredConfig()

    fun isRunning(): Boolean
}
