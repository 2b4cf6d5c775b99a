/*
 * Enumerates four ticket states, from staff offline to an active chat.
 */
package com.telmevik.lagomvpn.online_chat_hde.core

enum class TicketStatus {
    STAFF_OFFLINE,
    FIRST_MESSAGE,
    WAIT_FOR_REPLY,
    CHAT_ACTIVE
}
