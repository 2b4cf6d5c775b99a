/*
 * Adapts a server UiMessage and the list's callbacks into a ServerMessageScope. Button clicks go
 * to the caller first; then the handler may delete a virtual message or hide buttons through the
 * message's shared showButtons state.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

import com.telmevik.lagomvpn.online_chat_hde.core.ServerOptions
import com.telmevik.lagomvpn.online_chat_hde.models.ChatButton
import com.telmevik.lagomvpn.online_chat_hde.models.FileData
import com.telmevik.lagomvpn.online_chat_hde.models.Message
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfig
import com.telmevik.lagomvpn.online_chat_hde.ui.chat.message.ServerMessageScope
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.UiMessage

internal class ServerMessageItemScope(
    override val getTextWidth: (String, TextUnit) -> Dp,
    override val uiMessage: UiMessage,
    options: ServerOptions,
    override val timeWidth: Dp,
    override val buttonMaxTextWidth: Dp,
    override val onFileClick: (FileData.Text) -> Unit,
    override val onImageClick: (FileData.Image) -> Unit,
    index: Int,
    override val ui: ChatUIConfig,
    onChatButton: ((ChatButton) -> Unit)?,
    message: Message,
    deleteMessage: (String) -> Unit,
) : ServerMessageScope {
    override val baseURL: String = options.originUrl
    /**
     * The caller's callback runs first, even when it is null-safe skipped. Clicking a button of
     * type "text" on a virtual message then deletes that message by uuid, and hideButtons clears
     * showButtons on the UiMessage itself.
     */
    override val onChatButtonClick: (ChatButton) -> Unit = { btn ->
        onChatButton?.invoke(btn)
        if (message.isVirtual && btn.type == "text") {
            deleteMessage.invoke(message.uuid)
        }
        if (btn.hideButtons) {
            uiMessage.showButtons.value = false
        }
    }
    /**
     * Buttons show only on the item at index 0, the bottom of the reversed list, and only while
     * the message's flag is set. The value is taken when the scope is built.
     */
    override val showButtons: Boolean = index == 0 && uiMessage.showButtons.value
}
