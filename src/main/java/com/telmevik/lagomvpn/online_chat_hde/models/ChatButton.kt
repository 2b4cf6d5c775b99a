package com.telmevik.lagomvpn.online_chat_hde.models

import org.json.JSONArray
import org.json.JSONObject

/** A bot button under a server message; [type] is one of ButtonTypes, [value] the link of an "href" button. */
class ChatButton(
    val text: String,
    val type: String,
    val value: String?,
    val hideButtons: Boolean,
) {
    companion object {
        fun fromJson(json: JSONObject) = ChatButton(
            text = json.optString("text", ""),
            type = json.optString("type", ""),
            value = if (json.isNull("value")) null else json.optString("value"),
            hideButtons = json.optBoolean("hideButtons", false),
        )

        fun fromJsonArray(json: JSONArray): List<ChatButton> =
            (0 until json.length()).mapNotNull { json.optJSONObject(it)?.let(::fromJson) }
    }
}
