/*
 * Models a connection's lifecycle as a closed set of states, where only Error carries data: an
 * optional throwable cause.
 */
package com.telmevik.lagomvpn.online_chat_hde.models

sealed class ConnectionState {
    data object NeverConnected : ConnectionState()
    data object Connecting : ConnectionState()
    data object Connected : ConnectionState()
    data object Disconnected : ConnectionState()
    data class Error(val cause: Throwable? = null) : ConnectionState()
}
