/*
 * Builds a MessageDate from JSON, turning a missing or blank createdAtDate into null, while a
 * missing createdAtName becomes an empty string.
 */
package com.telmevik.lagomvpn.online_chat_hde.models

import org.json.JSONObject

class MessageDate(
    var createdAtDate: String?,
    var createdAtName: String
) {
    companion object {
        fun fromJson(json: JSONObject): MessageDate {
            return MessageDate(
                json.optString("createdAtDate", "")
                    .let { if (it.isBlank()) null else it },
                json.optString("createdAtName", "")
            )
        }
    }
}
