/*
 * Wraps the Message.User that is parsed from the "data" object of a start-chat reply.
 */
package com.telmevik.lagomvpn.online_chat_hde.models

import org.json.JSONObject

class StartChatResponse(
    var data: Message.User,
) {
    companion object {
        fun fromJson(json: JSONObject): StartChatResponse {
            // Throws JSONException if "data" is missing or is not an object.
            return StartChatResponse(data = Message.User.fromJson(json.getJSONObject("data")))
        }
    }
}
