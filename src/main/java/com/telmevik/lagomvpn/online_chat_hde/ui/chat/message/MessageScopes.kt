package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.online_chat_hde.ChatUIScope
import com.telmevik.lagomvpn.online_chat_hde.models.ChatButton
import com.telmevik.lagomvpn.online_chat_hde.models.FileData
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.UiMessage

/** What a visitor's message item draws with: its message, text measuring, the server origin and clicks. */
interface UserMessageScope : ChatUIScope {
    val getTextWidth: (String, TextUnit) -> Dp
    val uiMessage: UiMessage
    val baseURL: String
    val timeWidth: Dp
    val onFileClick: (FileData.Text) -> Unit
    val onImageClick: (FileData.Image) -> Unit
}

/** A staff or bot message item: as a visitor's, plus its buttons, shown on the newest message only. */
interface ServerMessageScope : ChatUIScope {
    val getTextWidth: (String, TextUnit) -> Dp
    val uiMessage: UiMessage
    val baseURL: String get() = ""
    val timeWidth: Dp
    val buttonMaxTextWidth: Dp get() = 0.dp
    val onFileClick: (FileData.Text) -> Unit
    val onImageClick: (FileData.Image) -> Unit get() = {}
    val onChatButtonClick: (ChatButton) -> Unit get() = {}
    val showButtons: Boolean get() = false
}
