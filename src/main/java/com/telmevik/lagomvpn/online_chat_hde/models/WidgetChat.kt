/*
 * Holds the chat state for the widget, built from JSON, with Staff and Message parsing handed to
 * their own classes.
 */
package com.telmevik.lagomvpn.online_chat_hde.models

import org.json.JSONObject

class WidgetChat(
    var staff: Staff?,
    var messages: List<Message>,
    var totalTickets: Int,
    var chatOpened: Boolean
) {
    companion object {
        /**
         * Absent keys fall back to no staff, an empty message list, zero tickets and an open chat.
         */
        fun fromJson(json: JSONObject): WidgetChat {
            val staffJson = json.optJSONObject("staff")
            val messagesJson = json.optJSONArray("messages")
            return WidgetChat(
                staff = staffJson?.let { Staff.fromJson(it) },
                messages = messagesJson?.let { Message.fromJsonArray(it) } ?: emptyList(),
                totalTickets = json.optInt("totalTickets", 0),
                chatOpened = json.optBoolean("chatOpened", true)
            )
        }
    }
}
