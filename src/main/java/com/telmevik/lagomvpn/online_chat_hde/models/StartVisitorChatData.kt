/*
 * Holds the visitor's start-chat form fields, plus any extra keys kept as a raw JSON string
 * outside the constructor. Because that string is not a constructor property, equals, hashCode and
 * copy ignore it. fromJson collects the non-reserved keys into it. getAdditionalData,
 * setAdditionalData and withAdditionalData read and replace it, and toJson merges it back after
 * the four fixed fields.
 */
package com.telmevik.lagomvpn.online_chat_hde.models

import org.json.JSONObject

data class StartVisitorChatData(
    val name: String,
    val email: String,
    val message: String,
    val policy: Boolean
) {
    // Дополнительные данные, которые не заданы явно в конструкторе
    private var extraRawJson: String? = null

    fun toJson(): JSONObject {
        val json = JSONObject().apply {
            put("name", name)
            put("email", email)
            put("message", message)
            put("policy", policy)
        }

        // Добавляем все дополнительные данные, если они есть
        extraRawJson?.let {
            // If the stored string does not parse, the extras are skipped silently. Extras are
            // written after the fixed fields, so an extra key named, say, "email" overwrites the
            // real email.
            runCatching { JSONObject(it) }.getOrNull()?.let { extra ->
                extra.keys().forEach { key ->
                    json.put(key, extra.opt(key))
                }
            }
        }

        return json
    }

    // Геттер для additionalData
    fun getAdditionalData(): Map<String, Any?>? {
        return extraRawJson?.let {
            // Returns null both when no extras are stored and when the stored string does not
            // parse.
            val jsonObject = runCatching { JSONObject(it) }.getOrNull() ?: return null
            jsonObject.keys().asSequence().associateWith { jsonObject.opt(it) }
        }
    }

    // Сеттер для additionalData
    fun setAdditionalData(data: Map<String, Any?>?) {
        // Passing null clears the extras. Reserved keys are not filtered out here.
        extraRawJson = data?.let { JSONObject(it).toString() }
    }

    /**
     * Merges the given data into the existing extras on a new instance and leaves this one
     * unchanged. For example, extras {"a":1} plus mapOf("a" to 2, "b" to 3) gives {"a":2,"b":3}.
     */
    fun withAdditionalData(data: Map<String, Any?>): StartVisitorChatData {
        val mergedJson = extraRawJson?.let { runCatching { JSONObject(it) }.getOrNull() } ?: JSONObject()
        data.forEach { (key, value) ->
            mergedJson.put(key, value)
        }
        // copy() drops extraRawJson, because it is not a constructor property, so the merged
        // string is set on the copy afterwards.
        return copy().also { it.extraRawJson = mergedJson.toString() }
    }

    companion object {
        private val RESERVED = setOf("name", "email", "message", "policy")

        fun fromJson(json: JSONObject): StartVisitorChatData {
            // getString and getBoolean throw when any of the four required keys is missing.
            val data = StartVisitorChatData(
                name = json.getString("name"),
                email = json.getString("email"),
                message = json.getString("message"),
                policy = json.getBoolean("policy")
            )

            // Сохраняем все дополнительные поля
            val additionalJson = JSONObject()
            json.keys().forEach { key ->
                if (!RESERVED.contains(key)) {
                    additionalJson.put(key, json.opt(key))
                }
            }

            // With only the four reserved keys present, the extras stay null instead of becoming
            // "{}".
            if (additionalJson.length() > 0) {
                data.extraRawJson = additionalJson.toString()
            }

            return data
        }
    }
}
