/*
 * Models the "widget/setStaff" action, which carries a SetStaffData payload built from either a
 * JSON object or a Staff.
 */
package com.telmevik.lagomvpn.online_chat_hde.models

import org.json.JSONObject

class SetStaffResponse(
    val action: String,
    val data: SetStaffData
) {
    companion object {
        /**
         * The action is always the fixed "widget/setStaff" string, and any "action" key in the
         * input is ignored. A missing or non-object "data" key throws JSONException.
         */
        fun fromJson(json: JSONObject): SetStaffResponse {
            return SetStaffResponse(
                action = "widget/setStaff",
                data = SetStaffData.fromJson(json.getJSONObject("data"))
            )
        }

        // Factory method to create a SetStaffResponse from a Staff object
        fun fromStaff(staff: Staff): SetStaffResponse {
            return SetStaffResponse(
                action = "widget/setStaff",
                data = SetStaffData(staff)
            )
        }
    }
}
