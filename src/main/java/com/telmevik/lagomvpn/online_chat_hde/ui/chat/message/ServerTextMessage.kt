package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.constraintlayout.compose.ConstraintLayout
import com.telmevik.lagomvpn.online_chat_hde.models.Message
import com.telmevik.lagomvpn.online_chat_hde.usecases.ParseLinksUseCase
import com.telmevik.resources.R

/**
 * A staff or bot text bubble: sender name, linkified text, time and, while shown, the bot buttons; laid out by
 * [ServerTextMessageConstraintLayoutContent] inside the public ConstraintLayout.
 */
@Composable
fun ServerTextMessageDefault(scope: ServerMessageScope) = with(scope) {
    val message = uiMessage.message as Message.Server
    val senderName = message.name.ifBlank { stringResource(R.string.support_sender_name) }
    val dimensions = ui.dimensions
    val text = remember(message.text) { ParseLinksUseCase.execute(message.text, ui.colors.serverMessageAgent) }
    val buttons = if (uiMessage.showButtons.value) message.chatButtons.orEmpty() else emptyList()
    val uriHandler = LocalUriHandler.current
    Row(Modifier.fillMaxWidth().padding(vertical = dimensions.messageIndent)) {
        BoxWithConstraints(Modifier.weight(1f)) {
            val textWidth = maxOf(
                getTextWidth(message.text, dimensions.messageFontSize),
                getTextWidth(senderName, dimensions.agentNameFontSize),
            )
            val maxWidth = maxWidth
            Box(Modifier.clip(dimensions.serverTextMessagesCorners).background(ui.colors.serverMessageBackground).padding(dimensions.messagePadding)) {
                ConstraintLayout {
                    ServerTextMessageConstraintLayoutContent(
                        scope = this,
                        senderName = senderName,
                        nameTextStyle = TextStyle(fontSize = dimensions.agentNameFontSize, color = ui.colors.serverMessageAgent, fontWeight = FontWeight.Bold),
                        innerSpace = dimensions.innerIndent,
                        annotatedText = text,
                        contentStyle = TextStyle(fontSize = dimensions.messageFontSize, color = ui.colors.serverMessageText),
                        uriHandler = uriHandler,
                        message = message,
                        timeStyle = TextStyle(fontSize = dimensions.timeFontSize, color = ui.colors.serverTimeText),
                        buttons = buttons,
                        messageScope = scope,
                        textWidth = textWidth,
                        padding = dimensions.messagePadding,
                        maxWidth = maxWidth,
                    )()
                }
            }
        }
        Box(Modifier.width(dimensions.messageMinEndIndent))
    }
}
