/*
 * Serializes a visitor's numeric rating and comment text into a JSON object with "rate" and
 * "comment" keys.
 */
package com.telmevik.lagomvpn.online_chat_hde.models

import org.json.JSONObject

data class UserRate(
    val rate: Int,
    val comment: String
) {
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("rate", rate)
        json.put("comment", comment)
        return json
    }
}
