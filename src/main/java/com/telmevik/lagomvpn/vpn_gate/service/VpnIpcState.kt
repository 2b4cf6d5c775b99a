package com.telmevik.lagomvpn.vpn_gate.service

import com.telmevik.lagomvpn.vpn_gate.VpnConnectionStatus

/**
 * Immutable snapshot of the VPN service state.
 */
data class VpnIpcState(
    val state: Int = 0,
    val remarks: String? = null,
    val error: String? = null,
    val bypassActive: Boolean = false,
)

/** The service's daemon state (0 idle, 1 starting, 2 running, 3 stopping) as a connection status. */
fun VpnIpcState.toConnectionStatus(): VpnConnectionStatus =
    VpnConnectionStatus.entries.getOrElse(state) { VpnConnectionStatus.Disconnected }
