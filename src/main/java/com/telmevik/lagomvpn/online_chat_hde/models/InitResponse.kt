/*
 * Wraps an init reply. A missing action becomes an empty string, but a missing or non-object data
 * field makes fromJson throw JSONException.
 */
package com.telmevik.lagomvpn.online_chat_hde.models

import org.json.JSONObject

class InitResponse(
    var action: String,
    var data: InitWidgetData,
) {
    companion object {
        fun fromJson(json: JSONObject): InitResponse {
            return InitResponse(
                action = json.optString("action", ""),
                data = json.getJSONObject("data").let { InitWidgetData.fromJson(it) }
            )
        }
    }
}
