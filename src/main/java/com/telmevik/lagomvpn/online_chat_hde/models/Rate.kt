/*
 * Rating settings read from JSON.
 */
package com.telmevik.lagomvpn.online_chat_hde.models

import org.json.JSONObject

class Rate(
    var maxScore: Int,
    var template: String,
    var customRate: Boolean
) {
    companion object {
        fun fromJson(json: JSONObject): Rate {
            // Each missing key falls back to a default, so an empty object gives maxScore 5,
            // template stars and customRate false.
            return Rate(
                maxScore = json.optInt("maxScore", 5),
                template = json.optString("template", "stars"),
                customRate = json.optBoolean("customRate", false)
            )
        }
    }
}
