/*
 * Exposes the submit action to the send button's content.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.ticket

import com.telmevik.lagomvpn.online_chat_hde.ChatUIScope

interface TicketSendButtonScope: ChatUIScope {
    val onSubmitClicked: () -> Unit
}
