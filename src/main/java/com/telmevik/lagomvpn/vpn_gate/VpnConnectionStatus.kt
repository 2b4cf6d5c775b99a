/*
 * Four VPN connection states, two of them transitional: Connecting and Disconnecting.
 */
package com.telmevik.lagomvpn.vpn_gate

enum class VpnConnectionStatus {
    Disconnected,
    Connecting,
    Connected,
    Disconnecting,
}
