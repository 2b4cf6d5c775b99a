package com.telmevik.lagomvpn.online_chat_hde.models

import org.json.JSONObject

/** The widget's state sent on connect: the open chat, the visitor as the server knows them, the rating setup. */
class InitWidgetData(
    val chat: WidgetChat,
    val user: UserData?,
    val rate: Rate?,
) {
    companion object {
        fun fromJson(json: JSONObject): InitWidgetData = InitWidgetData(
            chat = WidgetChat.fromJson(json.optJSONObject("chat") ?: JSONObject()),
            user = json.optJSONObject("user")?.takeIf { it.has("id") }?.let { UserData.fromJson(it) },
            rate = json.optJSONObject("rate")?.let { Rate.fromJson(it) },
        )
    }
}
