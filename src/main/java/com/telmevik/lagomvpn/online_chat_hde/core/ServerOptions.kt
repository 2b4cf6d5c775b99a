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
         * The domain must be a bare host with no scheme or trailing slash. All three URLs share
         * it, and monitorNetworkChanges stays at its default of false.
         */
        fun fromDomain(domain: String): ServerOptions = ServerOptions(
            socketUrl = "wss://$domain",
            originUrl = "https://$domain",
            uploadUrl = "https://$domain/ru/omnichannel/upload",
        )
    }
}
