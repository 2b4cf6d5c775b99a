/*
 * Builds a fixed ServerMessageScope from a message, a text-measuring function and a time width,
 * with the default UI config, buttons shown and click handlers that do nothing. Its one computed
 * value, buttonMaxTextWidth, is measured once during construction with the supplied function.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.online_chat_hde.models.ChatButton
import com.telmevik.lagomvpn.online_chat_hde.models.FileData
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfig
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfigDefault
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.UiMessage

internal class TestServerMessageScope(
    getTextWidth: (String, TextUnit) -> Dp,
    uiMessage: UiMessage,
    timeWidth: Dp
): ServerMessageScope {

    override val getTextWidth: (String, TextUnit) -> Dp = getTextWidth
    override val uiMessage: UiMessage = uiMessage
    override val baseURL: String = ""
    override val timeWidth: Dp = timeWidth
    /**
     * No initializer here, so the init block must assign this exactly once.
     */
    override val buttonMaxTextWidth: Dp
    override val onFileClick: (FileData.Text) -> Unit = {}
    override val onImageClick: (FileData.Image) -> Unit = {}
    override val onChatButtonClick: (ChatButton) -> Unit = {}
    override val showButtons: Boolean = true

    /**
     * The init block reads the font size from ChatUIConfigDefault directly, which is the same
     * config as this ui.
     */
    override val ui: ChatUIConfig = ChatUIConfigDefault

    init {
        // Width of the longest button label, or zero when there are no buttons
        with(uiMessage.message) {
            // Only the label with the most characters is measured, the first one on a tie; for
            // "OK" and "Cancel", "Cancel" is measured.
            buttonMaxTextWidth = chatButtons?.let {
                // A null list falls to the elvis default, and an empty one is handled here because
                // maxBy throws on an empty collection.
                if (it.isEmpty())
                    0.dp
                else
                    getTextWidth(
                        it.maxBy { it.text.length }.text,
                        ChatUIConfigDefault.dimensions.messageFontSize
                    )
            } ?: 0.dp
        }
    }

}
