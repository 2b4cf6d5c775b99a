/*
 * Supplies a fixed EmailInputScope with the default UI config, an empty email, both the empty and
 * incorrect error flags false, and a change callback that discards input, so the field stays
 * blank.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.ticket

import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfig
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfigDefault

class TicketPreviewEmailInputScope: EmailInputScope {

    override val ui: ChatUIConfig
        get() = ChatUIConfigDefault
    override val email: String
        get() = ""
    override val showEmptyEmailError: Boolean
        get() = false
    override val showIncorrectEmailError: Boolean
        get() = false

    override val onEmailChange: (String) -> Unit = {}
}
