/*
 * Builds a ServerMessageScope for previewing a server file message. The caller supplies the
 * text-width function, the message and the time width, while the other members are fixed: click
 * handlers do nothing, buttons are always shown and the default UI config is used.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

import com.telmevik.lagomvpn.online_chat_hde.models.ChatButton
import com.telmevik.lagomvpn.online_chat_hde.models.FileData
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfig
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfigDefault
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.UiMessage

internal class PreviewServerFileMessageScope(
    getTextWidth: (text: String, fontSize: TextUnit) -> Dp,
    override val uiMessage: UiMessage,
    override val timeWidth: Dp
): ServerMessageScope {

    override val getTextWidth: (text: String, fontSize: TextUnit) -> Dp = getTextWidth

    override val baseURL: String = ""

    /**
     * Measures the button whose text has the most characters, not the widest rendered text, at the
     * default font size; for buttons "OK" and "Cancel" it measures "Cancel". A null or empty list
     * gives Dp(0f), and the takeIf keeps maxBy from running on an empty list.
     */
    override val buttonMaxTextWidth: Dp =
        uiMessage.message.chatButtons
            .takeIf { !it.isNullOrEmpty() }
            ?.maxBy { it.text.length }
            ?.let {
                getTextWidth(it.text, ChatUIConfigDefault.dimensions.messageFontSize)
            }
            ?: Dp(0f)

    override val onFileClick: (FileData.Text) -> Unit = {}

    override val onImageClick: (FileData.Image) -> Unit = {}

    override val onChatButtonClick: (ChatButton) -> Unit = {}

    override val showButtons: Boolean = true

    override val ui: ChatUIConfig = ChatUIConfigDefault
}
