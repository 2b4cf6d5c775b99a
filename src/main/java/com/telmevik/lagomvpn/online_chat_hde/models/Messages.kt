/*
 * Wraps the parsed message list; a missing, JSON-null or non-array messages value yields an empty
 * list instead of failing.
 */
package com.telmevik.lagomvpn.online_chat_hde.models

import org.json.JSONArray
import org.json.JSONObject

class Messages(val messages: List<Message>) {
    companion object {
        fun fromJson(json: JSONObject) = Messages(
            json.opt("messages").let {
                if (it == null || it == JSONObject.NULL) emptyList()
                else if (it is JSONArray) Message.fromJsonArray(it)
                else emptyList()
            }
        )
    }
}
