/*
 * Holds an optional batch of Messages parsed from JSON.
 */
package com.telmevik.lagomvpn.online_chat_hde.models

import org.json.JSONObject

class PrependMessagesResponse(
    val data: Messages?
) {
    companion object {
        fun fromJson(json: JSONObject): PrependMessagesResponse {
            // optJSONObject yields null when data is absent or not an object, so the result then
            // carries null instead of throwing.
            val data = json.optJSONObject("data")?.let { item ->
                Messages.fromJson(item)
            }

            return PrependMessagesResponse(data)
        }
    }
}
