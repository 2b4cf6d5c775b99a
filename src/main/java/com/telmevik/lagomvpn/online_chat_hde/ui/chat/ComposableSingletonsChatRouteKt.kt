package com.telmevik.lagomvpn.online_chat_hde.ui.chat

import androidx.compose.runtime.Composable
import com.telmevik.lagomvpn.online_chat_hde.ui.ticket.Ticket
import com.telmevik.lagomvpn.online_chat_hde.ui.ticket.TicketScope

/**
 * Keeping this lambda in an object means it is created once and every use gets the same instance.
 */
internal object ComposableSingletonsChatRouteKt {
    // Default ticket content for the ticket host, all arguments left at their defaults
    val ticketContent: @Composable TicketScope.() -> Unit = {
        Ticket()
    }
}
