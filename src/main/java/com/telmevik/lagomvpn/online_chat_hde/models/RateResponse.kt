/*
 * Wraps the boolean outcome of a rate request.
 */
package com.telmevik.lagomvpn.online_chat_hde.models

import org.json.JSONObject

class RateResponse(
    val action: String,
    val data: Boolean
) {
    companion object {
        fun fromJson(json: JSONObject): RateResponse {
            // action is fixed whatever the input; only data is read, and a missing data key throws
            // JSONException.
            return RateResponse(
                action = "widget/rateSuccess",
                json.getBoolean("data")
            )
        }
    }
}
