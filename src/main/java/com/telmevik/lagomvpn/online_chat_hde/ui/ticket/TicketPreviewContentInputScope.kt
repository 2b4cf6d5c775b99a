/*
 * Supplies a fixed ContentInputScope with the default UI config, empty content, no empty-content
 * error and a change callback that discards input, so typing never changes what is shown.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.ticket

import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfig
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfigDefault

//for previews
class TicketPreviewContentInputScope: ContentInputScope {
    override val ui: ChatUIConfig
        get() = ChatUIConfigDefault
    override val content: String
        get() = ""
    override val showEmptyContentError: Boolean
        get() = false

    override val onContentChange: (String) -> Unit = {}
}
