package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.telmevik.lagomvpn.online_chat_hde.models.FileData
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfig
import com.telmevik.lagomvpn.online_chat_hde.ui.MessageLoading

/** A staff image: its thumbnail (already resolved against the origin) and time; a tap opens it. */
@Composable
fun ServerImageMessageView(scope: ServerMessageScope, image: FileData.Image) = with(scope) {
    ImageBubble(ui, image.thumb, uiMessage.message.time, false, ui.dimensions.serverTextMessagesCorners,
        ui.colors.serverMessageBackground, ui.colors.serverTimeText) { onImageClick(image) }
}

/** A visitor's image, with its thumbnail link resolved against the origin. */
@Composable
fun UserImageMessageDefault(scope: UserMessageScope, image: FileData.Image) = with(scope) {
    val thumb = if (image.thumb.contains("://")) image.thumb else baseURL + image.thumb
    ImageBubble(ui, thumb, uiMessage.message.time, uiMessage.isLoading, ui.dimensions.userTextMessagesCorners,
        ui.colors.userMessageBackground, ui.colors.userTimeText, Arrangement.End) { onImageClick(image) }
}

@Composable
private fun ImageBubble(
    ui: ChatUIConfig, thumb: String, time: String, isLoading: Boolean, shape: Shape, background: Color, timeColor: Color,
    arrangement: Arrangement.Horizontal = Arrangement.Start, onClick: () -> Unit,
) {
    Row(Modifier.fillMaxWidth().padding(vertical = ui.dimensions.messageIndent), horizontalArrangement = arrangement) {
        Column(
            Modifier.clip(shape).background(background).clickable(onClick = onClick).padding(ui.dimensions.messagePadding / 2),
            horizontalAlignment = Alignment.End,
        ) {
            AsyncImage(thumb, null, Modifier.size(200.dp).clip(shape), contentScale = ContentScale.Crop)
            Box(Modifier.padding(ui.dimensions.innerIndent / 2)) {
                if (isLoading) MessageLoading(timeColor, ui.dimensions.messageLoadingIconSize)
                else Text(time, color = timeColor, fontSize = ui.dimensions.timeFontSize)
            }
        }
    }
}
