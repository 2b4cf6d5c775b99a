/*
 * Wraps the staff member parsed from JSON.
 */
package com.telmevik.lagomvpn.online_chat_hde.models

import org.json.JSONObject

class SetStaffData(
    val staff: Staff
) {
    companion object {
        fun fromJson(json: JSONObject): SetStaffData {
            // getJSONObject throws JSONException when staff is absent or not an object, so the
            // whole parse fails rather than yielding null.
            val staffData = json.getJSONObject("staff")
            val data = Staff.fromJson(staffData)
            return SetStaffData(data)
        }
    }
}
