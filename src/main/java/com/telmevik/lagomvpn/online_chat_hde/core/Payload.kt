package com.telmevik.lagomvpn.online_chat_hde.core

/** Payloads the chat client hands to the server. */
sealed class Payload {
    /** The visitor, sent as the socket's auth data on connect. */
    data class Auth(val visitorId: String, val visitorName: String?, val visitorEmail: String?) : Payload() {
        fun toMap(): Map<String, String> =
            mapOf("visitorId" to visitorId, "visitorName" to visitorName.orEmpty(), "visitorEmail" to visitorEmail.orEmpty())
    }
}
