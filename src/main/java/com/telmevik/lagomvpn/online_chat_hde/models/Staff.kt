/*
 * Holds a support staff member's display name and optional image URL, and converts them to and
 * from JSON. The parsed name goes through sanitizeText and then resolveSupportStaffDisplayName.
 */
package com.telmevik.lagomvpn.online_chat_hde.models

import org.json.JSONObject

class Staff(
    var name: String,
    var image: String?,
) {

    // Сериализация в JSON
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("name", name)
        // When image is null, put removes the "image" key, so the output has no such key. fromJson
        // reads a missing key back as null.
        json.put("image", image)
        return json
    }

    companion object {
        // Десериализация из JSON
        fun fromJson(json: JSONObject): Staff {
            val staffName = resolveSupportStaffDisplayName(
                json.optString("name", "").sanitizeText()
            )
            return Staff(
                name = staffName,
                image = (if (json.isNull("image")) null else json.optString("image")).sanitizeNullableText()
            )
        }
    }
}
