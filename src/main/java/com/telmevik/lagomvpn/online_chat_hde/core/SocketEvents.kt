/*
 * Collects the chat socket's event name strings as compile-time constants, so every reference uses
 * one spelling.
 */
package com.telmevik.lagomvpn.online_chat_hde.core

/**
 * Socket event names.
 */
object SocketEvents {
    const val START_VISITOR_CHAT = "start-visitor-chat"
    const val VISITOR_MESSAGE = "visitor-message"
    const val VISITOR_IS_TYPING = "visitor-is-typing"
    const val LOAD_TICKET = "load-ticket"
    const val RATE_CHAT = "rate-chat"
    const val SERVER_RESPONSE = "server-response"
}
