/*
 * Supplies a fixed NameInputScope with the default UI config, an empty name, no name error and a
 * change callback that ignores every edit.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.ticket

import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfig
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfigDefault

class TicketPreviewNameInputScope: NameInputScope {

    override val ui: ChatUIConfig
        get() = ChatUIConfigDefault
    override val showNameError: Boolean
        get() = false
    override val name: String
        get() = ""

    override val onNameChange: (String) -> Unit = {}
}
