/*
 * Parses chat message JSON into a sealed Message hierarchy. Message.fromJsonArray walks the array
 * and picks User or Server for each element by its visitor flag, then that subclass's fromJson
 * fills the shared mutable fields. Server also carries a name built from the sanitized JSON name,
 * and only Server parses chat buttons. uuid is generated locally for each instance, and parsing
 * never sets isVirtual or isPrepend, so they stay false.
 */
package com.telmevik.lagomvpn.online_chat_hde.models

import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

sealed class Message {
    var isVirtual: Boolean = false
    var isPrepend: Boolean = false
    /**
     * Random per instance and never read from JSON, so parsing the same message twice gives two
     * different ids.
     */
    var uuid: String = UUID.randomUUID().toString()
    var text: String = ""
    var time: String = ""
    var files: List<FileData>? = null
    var visitor: Boolean = true
    var chatButtons: List<ChatButton>? = null
    var dates: MessageDate? = null

    companion object {
        fun fromJsonArray(json: JSONArray) = (0 until json.length())
            .map { i ->
                val jsonObj = json.getJSONObject(i)
                // A missing visitor key counts as true, so an element without that key becomes a
                // User.
                if (jsonObj.optBoolean("visitor", true)) {
                    User.fromJson(jsonObj)
                } else {
                    Server.fromJson(jsonObj)
                }
            }
    }

    class User : Message() {
        companion object {
            fun fromJson(json: JSONObject): User = User().also {
                it.text = json.optString("text", "")
                it.time = json.optString("time", "")
                it.visitor = json.optBoolean("visitor", false)
                it.dates = json.optJSONObject("dates")?.let { datesObj -> MessageDate.fromJson(datesObj) }
                // files stays null unless the key holds an actual JSON array; JSON null or any
                // other type also leaves it null.
                it.files = json.opt("files")
                    ?.let { filesObj ->
                        if (filesObj != JSONObject.NULL && filesObj is JSONArray) {
                            FileData.fromJsonArray(filesObj)
                        } else null
                    }
            }
        }
    }

    class Server : Message {
        var name: String = "" // Display name of the support staff member

        companion object {
            fun fromJson(json: JSONObject): Server = Server(resolveSupportStaffDisplayName(json.optString("name").sanitizeText()))
                .also {
                    it.text = json.optString("text", "")
                    it.time = json.optString("time", "")
                    it.visitor = json.optBoolean("visitor", false)
                    it.dates = json.optJSONObject("dates")?.let { datesObj -> MessageDate.fromJson(datesObj) }
                    it.files = json.opt("files")
                        ?.let { filesObj ->
                            if (filesObj != JSONObject.NULL
                                && filesObj is JSONArray
                            ) {
                                FileData.fromJsonArray(filesObj)
                            } else null
                        }

                    // Unlike files, a missing or non-array chatButtons value gives an empty list
                    // rather than null; User messages keep the null default.
                    it.chatButtons = json.optJSONArray("chatButtons")
                        ?.let { chatButtonsArray ->
                            ChatButton.fromJsonArray(chatButtonsArray)
                        } ?: emptyList()
                }
        }

        /**
         * fromJson already passes a resolved name, and this constructor runs
         * resolveSupportStaffDisplayName on it again before storing it.
         */
        constructor(name: String) {
            this.name = name
            this.name = resolveSupportStaffDisplayName(name)
        }

    }
}
