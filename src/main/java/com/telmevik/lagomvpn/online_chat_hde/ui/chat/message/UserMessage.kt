/*
 * Renders one visitor message in UserMessageScope: the text slot when the text is non-empty, then
 * at most one attachment slot chosen by the first file's type. Each slot is a replaceable lambda
 * with a stored default.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.runtime.Composable
import com.telmevik.lagomvpn.online_chat_hde.models.FileData

/**
 * Renders a visitor's message: its text, then its first attachment as a file or an image.
 */
@Composable
fun UserMessageScope.UserMessage(
    userTextMessage: @Composable UserMessageScope.() -> Unit = ComposableSingletonsUserMessage.userTextMessageLambda,
    userFileMessage: @Composable UserMessageScope.(file: FileData.Text) -> Unit = ComposableSingletonsUserMessage.userFileMessageLambda,
    userImageMessage: @Composable UserMessageScope.(file: FileData.Image) -> Unit = ComposableSingletonsUserMessage.userImageMessageLambda,
) {
    val message = uiMessage.message
    if (message.text.isNotEmpty()) userTextMessage()
    // Only the first file is shown. A null or empty file list yields no attachment slot.
    when (val file = message.files?.firstOrNull()) {
        is FileData.Text -> userFileMessage(file)
        is FileData.Image -> userImageMessage(file)
        null -> Unit
    }
}
