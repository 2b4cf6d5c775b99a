/*
 * Submit context: the rate and comment to send, and a submit callback that takes no arguments.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat

import com.telmevik.lagomvpn.online_chat_hde.ChatUIScope

interface RateSubmitScope : ChatUIScope {
    val onSubmit: () -> Unit
    val rate: Int
    val comment: String
}
