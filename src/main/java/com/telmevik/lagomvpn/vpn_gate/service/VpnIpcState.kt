package com.telmevik.lagomvpn.vpn_gate.service

/**
 * Immutable snapshot of the VPN service state.
 */
data class VpnIpcState(
    val state: Int = 0,
    val remarks: String? = null,
    val error: String? = null,
    val bypassActive: Boolean = false,
)
