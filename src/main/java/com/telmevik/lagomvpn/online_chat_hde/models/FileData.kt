/*
 * Turns a JSON array of attachment objects into Text or Image entries in input order, and can
 * write an Image back to JSON. Every instance gets a new random UUID when it is created, so ids
 * are never read from JSON.
 */
package com.telmevik.lagomvpn.online_chat_hde.models

import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

sealed class FileData {
    val uuid: String = UUID.randomUUID().toString()
    var name: String = ""
    var link: String = ""

    companion object {
        fun fromJsonArray(json: JSONArray): List<FileData> {
            return List(json.length()) { i ->
                json.getJSONObject(i).let { addition_json ->
                    if (addition_json.isNull("thumb"))
                        Text.fromJson(addition_json)
                    else
                        Image.fromJson(addition_json)
                }
            }
        }
    }

    class Text: FileData() {
        companion object {
            fun fromJson(json: JSONObject): Text {
                return Text().apply {
                    this.name = json.optString("name", "")
                    this.link = json.optString("link", "")
                }
            }
        }
    }
    class Image(var thumb: String): FileData() {
        companion object {
            fun fromJson(json: JSONObject): Image {
                return Image(json.optString("thumb", "")).apply {
                    this.name = json.optString("name", "")
                    this.link = json.optString("link", "")
                }
            }
        }

        /**
         * Writes the uuid generated locally, not one taken from the parsed input.
         */
        fun toJson(): JSONObject {
            return JSONObject().apply {
                put("uuid", uuid)
                put("name", name)
                put("link", link)
                put("thumb", thumb)
            }
        }
    }

}
