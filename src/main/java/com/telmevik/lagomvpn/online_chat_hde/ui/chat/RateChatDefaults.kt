package com.telmevik.lagomvpn.online_chat_hde.ui.chat

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.online_chat_hde.ChatUIScope

/** The rating screen: title with a close icon that cancels, the rate buttons, the comment and the send button. */
@Composable
internal fun RateChatScope.RateChatFrameDefault(chat: RateChatFrame) {
    Column(
        Modifier.fillMaxSize().background(ui.colors.background).padding(ui.dimensions.contentHorizontalPadding),
        verticalArrangement = Arrangement.spacedBy(ui.dimensions.innerIndent),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) { chat.title() }
            Image(
                ImageVector.vectorResource(ui.media.closeChatLogo), null,
                Modifier.size(ui.dimensions.logoSize).clickable(onClick = onCancel),
                colorFilter = ColorFilter.tint(ui.colors.ticketSubText),
            )
        }
        chat.rateButtons()
        chat.leaveCommentText()
        Box(Modifier.fillMaxWidth().height(120.dp)) { chat.commentField() }
        chat.submitButton()
    }
}

@Composable
internal fun ChatUIScope.RateTextDefault(text: String) =
    Text(text, color = ui.colors.ticketSubText, fontSize = ui.dimensions.messageFontSize)

/** Sends the rating once a score is chosen. */
@Composable
internal fun RateSubmitScope.RateSubmitDefault() {
    val enabled = rate > 0
    Box(
        Modifier.fillMaxWidth().clip(ui.dimensions.buttonCorners)
            .background(if (enabled) ui.colors.buttonBackground else ui.colors.rateDefault)
            .clickable(enabled = enabled, onClick = onSubmit).padding(ui.dimensions.buttonPadding),
        contentAlignment = Alignment.Center,
    ) {
        Text(ui.texts.rateSend, color = ui.colors.buttonText, fontSize = ui.dimensions.messageFontSize)
    }
}
