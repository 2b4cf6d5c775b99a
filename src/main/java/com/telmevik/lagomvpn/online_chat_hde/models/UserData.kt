/*
 * Identifies a chat visitor by id, name and email. It is built from JSON or from an auth payload
 * and serialized back with toJson.
 */
package com.telmevik.lagomvpn.online_chat_hde.models

import com.telmevik.lagomvpn.online_chat_hde.core.Payload
import org.json.JSONObject

class UserData(
    var id: String,
    var name: String = "",
    var email: String = ""
) {
    /**
     * Конвертация в JSON
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("id", id)
        json.put("name", name)
        json.put("email", email)
        return json
    }

    companion object {
        /**
         * Создание объекта из JSON
         */
        fun fromJson(json: JSONObject): UserData {
            // Only the id is required, and a missing id throws. A missing name or email becomes an
            // empty string through optString before sanitizing.
            val id = json.getString("id")
            val name = json.optString("name").sanitizeText()
            val email = json.optString("email").sanitizeText()
            return UserData(id, name, email)
        }

        /**
         * Copies the visitor fields from the auth payload, sanitizing the name and email the same
         * way fromJson does.
         */
        fun fromPayloadAuthUser(payload: Payload.Auth): UserData {
            return UserData(
                id = payload.visitorId,
                name = payload.visitorName.sanitizeText(),
                email = payload.visitorEmail.sanitizeText(),
            )
        }
    }
}
