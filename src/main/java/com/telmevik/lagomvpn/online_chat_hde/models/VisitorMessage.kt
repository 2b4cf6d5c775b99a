/*
 * Holds a visitor's chat message: its text, attached files, a random UUID and optional extra data
 * kept as a JSON string. The additionalData property and withAdditionalData read and write that
 * string, while toJson and fromJson convert the whole message to and from org.json objects and
 * pass file handling to VisitorFile.
 */
package com.telmevik.lagomvpn.online_chat_hde.models

import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class VisitorMessage(
    var text: String,
    var files: List<VisitorFile> = emptyList()
) {
    var uuid: String = UUID.randomUUID().toString()
    /**
     * This string is the only store for additionalData, so every accessor parses it again or
     * rewrites it instead of holding a live map.
     */
    private var additionalDataRawJSON: String? = null

    var additionalData: Map<String, Any?>?
        get() {
            val raw = additionalDataRawJSON ?: return null
            // If the stored string does not parse as a JSON object, the getter returns null rather
            // than throwing.
            val json = runCatching { JSONObject(raw) }.getOrNull() ?: return null
            val output = mutableMapOf<String, Any?>()
            val iterator = json.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val value = json.opt(key)
                // Only top-level JSON nulls become Kotlin null, while nested objects and arrays
                // stay as org.json types.
                output[key] = if (value == JSONObject.NULL) null else value
            }
            return output
        }
        set(value) {
            additionalDataRawJSON = value?.let { JSONObject(it).toString() }
        }

    fun normalizedText(): String = text.trim()

    /**
     * Merges the given entries into the existing data, with later keys replacing earlier ones, and
     * changes and returns this same instance so calls can be chained.
     */
    fun withAdditionalData(data: Map<String, Any?>): VisitorMessage {
        val json = additionalDataRawJSON?.let {
            runCatching { JSONObject(it) }.getOrNull()
        } ?: JSONObject()
        for ((key, value) in data) {
            json.put(key, value)
        }
        additionalDataRawJSON = json.toString()
        return this
    }

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("text", normalizedText())
        json.put("files", JSONArray(files.map { it.toJson() }))
        additionalDataRawJSON?.let {
            // If the stored extra data no longer parses as an object, it is left out of the
            // output.
            runCatching { JSONObject(it) }.getOrNull()?.let { json.put("additionalData", it) }
        }
        return json
    }

    companion object {
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): VisitorMessage {
            // Missing text becomes an empty string, and files may arrive as an array, as a single
            // object or not at all.
            val message = VisitorMessage(
                text = json.optString("text", ""),
                files = when (val raw = json.opt("files")) {
                    is JSONArray -> VisitorFile.fromJsonArray(raw)
                    is JSONObject -> listOf(VisitorFile.fromJson(raw))
                    else -> emptyList()
                }
            )
            val raw = json.opt("additionalData")
            if (raw != null && raw != JSONObject.NULL) {
                message.additionalDataRawJSON = raw.toString()
            }
            return message
        }

        @Throws(JSONException::class)
        fun fromJsonArray(json: JSONArray): List<VisitorMessage> =
            (0 until json.length()).map { fromJson(json.getJSONObject(it)) }

        fun toJsonArray(messages: List<VisitorMessage>): JSONArray =
            JSONArray(messages.map { it.toJson() })
    }
}
