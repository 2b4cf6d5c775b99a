/*
 * Describes an uploaded visitor file: its original name, its temporary name and a numeric uid. It
 * converts a single object or a whole JSON array into these records.
 */
package com.telmevik.lagomvpn.online_chat_hde.models

import org.json.JSONArray
import org.json.JSONObject

class VisitorFile(
    var fileName: String, // Имя исходного файла
    var tempFileName: String,
    var uid: Long
) {

    // Сериализация в JSON
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("fileName", fileName)
        json.put("tempFileName", tempFileName)
        json.put("uid", uid)
        return json
    }

    companion object {
        // Десериализация из JSON
        fun fromJson(json: JSONObject): VisitorFile {
            // Missing fields never throw. They fall back to "" for the names and 0 for uid.
            return VisitorFile(
                fileName = json.optString("fileName", ""),
                tempFileName = json.optString("tempFileName", ""),
                uid = json.optLong("uid", 0)
            )
        }

        fun fromJsonArray(json: JSONArray): List<VisitorFile> {
            // An empty array gives an empty list. Any element that is not a JSON object makes
            // getJSONObject throw, which aborts the whole conversion.
            return (0 until json.length()).map { fromJson(json.getJSONObject(it)) }
        }
    }
}
