/*
 * Holds the chat screen's state types. ChatState is an immutable snapshot that is replaced through
 * copy. UiEffect carries one-off events such as an upload error banner. UiMessage wraps a message
 * with its sending flag and a button-visibility state.
 */
package com.telmevik.lagomvpn.online_chat_hde.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.telmevik.lagomvpn.UploadError
import com.telmevik.lagomvpn.online_chat_hde.core.TicketStatus
import com.telmevik.lagomvpn.online_chat_hde.models.Message
import com.telmevik.lagomvpn.online_chat_hde.models.Rate
import com.telmevik.lagomvpn.online_chat_hde.models.Staff

/** The chat screen's state; [loadedTicket] counts the earlier tickets shown above the current one. */
data class ChatState(
    val ticketStatus: TicketStatus = TicketStatus.FIRST_MESSAGE,
    val totalTickets: Int = 0,
    val loadedTicket: Int = 0,
    val isConnected: Boolean = false,
    val isGlobalLoading: Boolean = true,
    val isRatingChat: Boolean = false,
    val isRatingCompleted: Boolean = false,
    val filePickerExpanded: Boolean = false,
    val rate: Rate? = null,
    val staff: Staff? = null,
    val messageText: String = "",
)

/** One-off effects for the chat screen. */
sealed class UiEffect {
    /**
     * Carries the UploadError to show. The chat model sends it for a file over the size limit and
     * for a failed upload.
     */
    data class ShowTopError(val error: UploadError) : UiEffect()
}

/** A message in the list; [isLoading] while it is on its way to the server. */
class UiMessage(val message: Message, val isLoading: Boolean = false) {
    /** Bot buttons stay until one that hides them is tapped. */
    val showButtons: MutableState<Boolean> = mutableStateOf(true)
}
