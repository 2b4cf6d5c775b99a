/*
 * Builds a HeaderScope whose staff comes from the constructor, while the UI config is the default
 * and closing the chat does nothing. The composable factory of the same name takes staff from the
 * view model's state flow through collectAsState, so a new view state recomposes the caller and
 * builds a fresh scope.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.ticket

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.telmevik.lagomvpn.online_chat_hde.models.Staff
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfig
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfigDefault
import com.telmevik.lagomvpn.online_chat_hde.ui.HeaderScope
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.ChatViewModel

class TicketPreviewHeaderScope(override val staff: Staff?): HeaderScope {
    override val ui: ChatUIConfig
        get() = ChatUIConfigDefault

    /**
     * The getter returns a new empty lambda on each access, so closing has no effect.
     */
    override val closeChat: () -> Unit
        get() = {}
}

// Staff is read once from the view state while composing
@Composable
fun TicketPreviewHeaderScope(model: ChatViewModel): TicketPreviewHeaderScope =
    TicketPreviewHeaderScope(model.viewState.collectAsState().value.staff)
