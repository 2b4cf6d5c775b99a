/*
 * State for a controlled comment field: the current text, an indicator string and the change
 * callback.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat

import com.telmevik.lagomvpn.online_chat_hde.ChatUIScope

interface RateChatTextField : ChatUIScope {
    val text: String
    val indicator: String
    val onTextChange: (String) -> Unit
}
