/*
 * Chooses what to show for a server message. The text part is shown when the message has text or
 * at least one chat button. The first attached file is then shown as a file or an image, depending
 * on its type. Any later files in the list are not rendered here.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.runtime.Composable
import com.telmevik.lagomvpn.online_chat_hde.models.FileData
import com.telmevik.lagomvpn.online_chat_hde.models.Message

/**
 * Renders a server message.
 * Allows to pick the texts, files and images visualization.
 */
@Composable
fun ServerMessageScope.ServerMessage(
    serverTextMessage: @Composable ServerMessageScope.() -> Unit = ComposableSingletonsServerMessage.serverTextMessageLambda,
    serverFileMessage: @Composable ServerMessageScope.(file: FileData.Text) -> Unit = ComposableSingletonsServerMessage.serverFileMessageLambda,
    serverImageMessage: @Composable ServerMessageScope.(file: FileData.Image) -> Unit = ComposableSingletonsServerMessage.serverImageMessageLambda
) {
    // This cast throws if the message is not a Message.Server.
    val message = uiMessage.message as Message.Server

    if (message.text.isNotEmpty() || !message.chatButtons.isNullOrEmpty()) {
        serverTextMessage()
    }

    // A null or empty file list skips this block, so only the text part, if any, is shown.
    message.files?.firstOrNull()?.let {
        when (it) {
            is FileData.Text -> {
                serverFileMessage(it)
            }

            is FileData.Image -> {
                // Relative thumbnail links are resolved against the base URL
                val thumbLink = when (it.thumb.contains("://")) {
                    // Example: a thumb of "img/a.png" becomes baseURL followed by "img/a.png",
                    // while a value that already contains "://" is left as is.
                    false -> baseURL + it.thumb
                    else -> it.thumb
                }

                // The resolved link is stored on the file object itself, and the image composable
                // reads it from there.
                it.thumb = thumbLink
                serverImageMessage(it)
            }
        }
    }
}
