/*
 * Wraps one chat message parsed from the JSON payload's data object.
 */
package com.telmevik.lagomvpn.online_chat_hde.models

import org.json.JSONObject

class NewMessageResponse(
    var data: Message
) {
    companion object {
        fun fromJson(json: JSONObject): NewMessageResponse {
            val data = json.getJSONObject("data")
            // The visitor flag picks the subtype, true giving Message.User and false
            // Message.Server; a missing data object or flag throws JSONException.
            val message = if (data.getBoolean("visitor")) Message.User.fromJson(data)
            else Message.Server.fromJson(data)
            return NewMessageResponse(message)
        }
    }
}
