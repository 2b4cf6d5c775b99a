package com.telmevik.lagomvpn.online_chat_hde.core

/**
 * Socket connection options.
 *
 * Defaults:
 *   EIO:                  4
 *   type:                 'web'
 *   transport:            'websocket'
 *   maxReconnectAttempts: 10
 */
class ServerOptions(
    /** WebSocket endpoint. */
    val socketUrl: String,
    /** Origin header value. */
    val originUrl: String,
    /** Upload endpoint URL. */
    val uploadUrl: String,
    /** Opt-in: monitor network changes and reconnect on recovery. Off by default. */
    val monitorNetworkChanges: Boolean = false,
) {
    var EIO: Int = 4
    var type: String = "web"
    var transport: String = "websocket"
    var maxReconnectAttempts: Int = 10

    companion object {
        /**
         * The domain is a bare host with no trailing slash (wss/https), or one given as
         * http://host[:port] for a server on this machine (ws/http). All three URLs share it, and
         * monitorNetworkChanges stays at its default of false.
         */
        fun fromDomain(domain: String): ServerOptions {
            val host = domain.removePrefix("http://")
            val s = if (host == domain) "s" else ""
            return ServerOptions(
                socketUrl = "ws$s://$host",
                originUrl = "http$s://$host",
                uploadUrl = "http$s://$host/ru/omnichannel/upload",
            )
        }
    }
}
