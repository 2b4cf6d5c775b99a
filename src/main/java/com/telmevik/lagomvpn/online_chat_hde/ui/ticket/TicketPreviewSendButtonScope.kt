/*
 * Supplies a TicketSendButtonScope with the default UI config whose submit click does nothing.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.ticket

import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfig
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfigDefault

class TicketPreviewSendButtonScope: TicketSendButtonScope {
    override val ui: ChatUIConfig
        get() = ChatUIConfigDefault

    override val onSubmitClicked: () -> Unit
        get() = {}
}
