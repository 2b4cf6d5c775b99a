/*
 * Draws the current user's file-attachment bubble in the chat, aligned to the end of the row, and
 * picks a one-line or a two-line layout by comparing an estimated content width with the width
 * actually available. The extension takes all of its shared inputs from UserMessageScope: the UI
 * config, the current UiMessage, the file click callback, the precomputed timeWidth and the
 * getTextWidth measurer. A click anywhere on the bubble hands the FileData.Text to onFileClick.
 * The preview builds that scope by hand, with a TextMeasurer-backed width function, and renders a
 * short and a long file name so both layouts can be checked.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.online_chat_hde.R
import com.telmevik.lagomvpn.online_chat_hde.models.FileData
import com.telmevik.lagomvpn.online_chat_hde.models.Message
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfigDefault
import com.telmevik.lagomvpn.online_chat_hde.ui.MessageLoading
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.UiMessage

/**
 * The bubble holds an icon, the underlined file name, and then either the message time or a
 * loading indicator while msg.isLoading is true.
 */
@Composable
fun UserMessageScope.UserFileMessageDefault(
    file: FileData.Text,
) {
    val ui = this.ui
    val msg = this.uiMessage
    val onClick = this.onFileClick

    val isLoading = msg.isLoading
    // A single interaction source is remembered across recompositions and passed to both layout
    // branches, because only one branch is composed at a time.
    val interactionSource = remember { MutableInteractionSource() }
    val messageMinEndIndent = ui.dimensions.messageMinEndIndent
    val time = msg.message.time

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                vertical = ui.dimensions.messageIndent
            ),
        contentAlignment = Alignment.CenterStart
    ) {
        Row(
            modifier = Modifier.fillMaxWidth()
        ) {
            // A fixed spacer of messageMinEndIndent at the start keeps the bubble off the leading
            // edge, so BoxWithConstraints receives only the remaining width as maxWidth.
            Box(modifier = Modifier.width(width = messageMinEndIndent))
            BoxWithConstraints() {
                // The name's width is measured as one unwrapped line, so the result is its full
                // natural width however long the name is.
                val textWidth = getTextWidth(
                    file.name, ui.dimensions.messageFontSize
                )
                // innerIndent sets the gap between name and time, and half of it is used as end
                // padding inside the icon.
                val innerIndent = ui.dimensions.innerIndent
                val messagePadding = ui.dimensions.messagePadding

                // The estimate counts innerIndent twice, while the one-line layout only lays out a
                // single innerIndent spacer, so the one-line form is chosen only when that extra
                // margin also fits. For example, a paperclip of 20dp, a name of 100dp, an
                // innerIndent of 8dp, a timeWidth of 30dp and a padding of 10dp give
                // 20+100+16+30+20 = 186dp, which passes against a maxWidth of 250dp.
                val contentWidth = ui.dimensions.paperclipSize +
                        textWidth +
                        innerIndent * 2 +
                        timeWidth +
                        messagePadding * 2

                // Fits on one line: name and time side by side; otherwise time goes below the name
                if (contentWidth <= maxWidth) {
                    // The weighted empty Box takes all the free space, which pushes the bubble to
                    // the end of the row.
                    Row() {
                        Box(
                            modifier = Modifier.weight(1f)
                        )
                        Row() {
                            Box(Modifier.weight(1f))
                            // clip comes before background and clickable so that both the fill and
                            // the ripple follow the rounded corners. padding comes last, so the
                            // padded area is still coloured and clickable.
                            Box(
                                modifier = Modifier
                                    .clip(ui.dimensions.userTextMessagesCorners)
                                    .background(ui.colors.userMessageBackground)
                                    .clickable(
                                        interactionSource = interactionSource,
                                        indication = ripple(
                                            color = ui.colors.userRipple,
                                        ),
                                        onClick = { onClick(file) }
                                    )
                                    .padding(messagePadding),
                                contentAlignment = Alignment.TopStart
                            ) {
                                // Bottom alignment lines up the smaller time text, or the loading
                                // icon, with the bottom of the file name.
                                Row(
                                    verticalAlignment = Alignment.Bottom
                                ) {
                                    // The padding is applied inside the fixed paperclipSize, so it
                                    // shrinks the glyph rather than widening the slot. This keeps
                                    // the icon's footprint equal to the paperclipSize used in the
                                    // width estimate.
                                    Image(
                                        imageVector = ImageVector
                                            .vectorResource(R.drawable.piperclip),
                                        contentDescription = null,
                                        modifier = Modifier
                                            .size(ui.dimensions.paperclipSize)
                                            .padding(
                                                end = innerIndent / 2
                                            ),
                                        colorFilter = ColorFilter
                                            .tint(ui.colors.userMessageText)
                                    )
                                    Text(
                                        text = file.name,
                                        color = ui.colors.userMessageText,
                                        fontSize = ui.dimensions.messageFontSize,
                                        textDecoration = TextDecoration.Underline
                                    )
                                    Spacer(Modifier.width(innerIndent))
                                    // While the message is loading, the indicator takes the place
                                    // of the time. The estimate still reserves timeWidth either
                                    // way.
                                    if (!isLoading) {
                                        Text(
                                            text = time,
                                            color = ui.colors.userTimeText,
                                            fontSize = ui.dimensions.timeFontSize
                                        )
                                    } else {
                                        MessageLoading(
                                            ui.colors.userMessageText,
                                            ui.dimensions.messageLoadingIconSize
                                        )
                                    }

                                }

                            }
                        }
                    }
                } else {
                    // Fallback used when the estimate exceeds maxWidth: the name may wrap inside
                    // the bubble, and the time moves onto its own line beneath it.
                    Row() {
                        Box(
                            modifier = Modifier.weight(1f)
                        )
                        Box(
                            modifier = Modifier
                                .clip(ui.dimensions.userTextMessagesCorners)
                                .background(ui.colors.userMessageBackground)
                                .clickable(
                                    interactionSource = interactionSource,
                                    indication = ripple(
                                        color = ui.colors.userRipple,
                                    ),
                                    onClick = { onClick(file) }
                                )
                                .padding(messagePadding),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // End alignment places the time, or the loader, under the right edge
                            // of the name row.
                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.End
                            ) {
                                Row {
                                    // In this branch the icon comes from ui.media.linkFileLogo,
                                    // while the one-line branch uses the R.drawable.piperclip
                                    // resource directly.
                                    Image(
                                        imageVector = ImageVector
                                            .vectorResource(ui.media.linkFileLogo),
                                        contentDescription = null,
                                        modifier = Modifier
                                            .size(ui.dimensions.paperclipSize)
                                            .padding(
                                                end = innerIndent / 2
                                            ),
                                        colorFilter = ColorFilter
                                            .tint(ui.colors.userMessageText)
                                    )
                                    Text(
                                        text = file.name,
                                        color = ui.colors.userMessageText,
                                        fontSize = ui.dimensions.messageFontSize,
                                        textDecoration = TextDecoration.Underline
                                    )
                                }
                                // A vertical gap of innerIndent separates the name row from the
                                // time.
                                Spacer(Modifier.height(innerIndent))
                                if (!isLoading) {
                                    Text(
                                        text = time,
                                        color = ui.colors.userTimeText,
                                        fontSize = ui.dimensions.timeFontSize
                                    )
                                } else {
                                    MessageLoading(
                                        ui.colors.userMessageText,
                                        ui.dimensions.messageLoadingIconSize
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The preview supplies a scope with no-op click handlers, an empty baseURL and the default UI
 * config.
 */
@Preview(showSystemUi = true)
@Composable
fun PreviewUserFileMessageDefault() {
    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()
    // The lambda is remembered against density and textMeasurer, so it is rebuilt only when either
    // of them changes. It measures a single line without soft wrapping and converts the pixel
    // width to Dp with the current density.
    val getTextWidth: (String, TextUnit) -> Dp = remember(density, textMeasurer) {
        { text, fontSize ->
            with(density) {
                textMeasurer.measure(
                    text = AnnotatedString(text),
                    style = TextStyle(fontSize = fontSize),
                    softWrap = false,
                    maxLines = 1
                ).size.width.toDp()
            }
        }
    }
    // "00:00" is measured at the time font size to give a fixed reserved width for the time label.
    val timeWidth = getTextWidth("00:00", ChatUIConfigDefault.dimensions.timeFontSize)
    val scope = object : UserMessageScope {
        // Only the time is set on the Message; the UiMessage is constructed with just the message
        // argument.
        override val uiMessage: UiMessage = UiMessage(
            message = Message.User().apply {
                time = "19:45"
            }
        )
        override val timeWidth: Dp = timeWidth
        override val getTextWidth: (String, TextUnit) -> Dp = getTextWidth
        override val onImageClick: (FileData.Image) -> Unit = {}
        override val onFileClick: (FileData.Text) -> Unit = {}
        override val baseURL: String = ""
        override val ui = ChatUIConfigDefault
    }
    Column(
        modifier = Modifier.padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A short name, which is expected to satisfy contentWidth <= maxWidth and render in the
        // one-line layout.
        scope.UserFileMessageDefault(
            FileData.Text().apply {
                name = "hello.txt"
            }
        )
        // A long name whose measured width is meant to exceed the available width, which exercises
        // the wrapped layout with the time below the name.
        scope.UserFileMessageDefault(
            FileData.Text().apply {
                name = "hello everybody how are you doing 12345678.txt"
            }
        )
    }
}
