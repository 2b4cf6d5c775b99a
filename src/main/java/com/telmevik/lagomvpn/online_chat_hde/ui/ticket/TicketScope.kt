/*
 * Describes what a ticket screen exposes: its options, its current status, a loading flag, and one
 * scope for each part of the form, from header through inputs and consent to the send button.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.ticket

import com.telmevik.lagomvpn.online_chat_hde.ChatUIScope
import com.telmevik.lagomvpn.online_chat_hde.core.TicketOptions
import com.telmevik.lagomvpn.online_chat_hde.core.TicketStatus
import com.telmevik.lagomvpn.online_chat_hde.ui.HeaderScope

interface TicketScope: ChatUIScope {
    val options: TicketOptions
    val ticketStatus: TicketStatus

    val headerScope: HeaderScope
    val nameInputScope: NameInputScope
    val emailInputScope: EmailInputScope
    val contentInputScope: ContentInputScope

    val policyConsentScope: PolicyConsentScope

    val ticketSendButtonScope: TicketSendButtonScope

    val isGlobalLoading: Boolean
}
