/*
 * Renders a support agent's file attachment as a tappable chat bubble, choosing between a compact
 * layout and a stacked one. The ServerFileMessage extension takes the message, theme values, a
 * text-width function, a precomputed time width and a click callback from its ServerMessageScope
 * receiver. It estimates the width that the file name and time need on one line and compares it
 * with the width left after a fixed end indent. If they fit, a ConstraintLayout places the time
 * beside the name; otherwise a Column gives the time its own line. The preview builds that scope
 * around a real text measurer.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import com.telmevik.lagomvpn.online_chat_hde.models.FileData
import com.telmevik.lagomvpn.online_chat_hde.models.Message
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfigDefault
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.UiMessage
import com.telmevik.resources.R

@Composable
internal fun ServerMessageScope.ServerFileMessage(file: FileData.Text) {
    uiMessage.message.isVirtual
    // The cast requires the scope's message to be a Message.Server; any other message type throws
    // a ClassCastException here instead of rendering.
    val msg = uiMessage.message as Message.Server
    // A blank or empty agent name falls back to the localized support sender label, so the header
    // line is never left empty.
    val senderName = msg.name.ifBlank { stringResource(R.string.support_sender_name) }
    val sendTime = msg.time
    val senderColor = ui.colors.serverMessageText
    val senderNameStyle = TextStyle(
        fontSize = ui.dimensions.agentNameFontSize,
        color = ui.colors.serverMessageAgent,
        fontWeight = FontWeight.Bold,
    )
    val timeStyle = TextStyle(
        fontSize = ui.dimensions.timeFontSize,
        color = ui.colors.serverTimeText,
    )
    // The file name uses the ordinary message text colour with an underline, and the paperclip
    // icon is tinted with the same colour so the two read as one link.
    val fileTextStyle = TextStyle(
        fontSize = ui.dimensions.messageFontSize,
        color = senderColor,
        textDecoration = TextDecoration.Underline,
    )
    // One ripple instance is built here and shared by both layout branches, so the tap feedback
    // looks the same whichever layout is chosen.
    val indication = ripple(color = ui.colors.serverRipple)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = ui.dimensions.messageIndent),
        contentAlignment = Alignment.CenterStart
    ) {
        Row {
            // The weight makes this box take the Row's width minus the fixed end box below, so
            // maxWidth is the space the bubble may actually use.
            BoxWithConstraints(modifier = Modifier.weight(1f)) {
                // Width of the one-line layout: paperclip icon, half-indent spacer, file name, gap,
                // time, and padding on both sides. For example, a 16dp icon, a 120dp name, an 8dp
                // indent, a 30dp time and 12dp padding give 16 + 4 + 120 + 8 + 30 + 24 = 202dp,
                // which is compared against maxWidth.
                val desiredWidth =
                    ui.dimensions.paperclipSize +
                            ui.dimensions.innerIndent / 2 +
                            getTextWidth(file.name, ui.dimensions.messageFontSize) +
                            ui.dimensions.innerIndent +
                            timeWidth +
                            ui.dimensions.messagePadding * 2

                // File name and time fit beside each other; otherwise they are stacked in a column
                if (desiredWidth <= maxWidth) {
                    // The modifier order matters. The clip comes before the background and the
                    // clickable, so both the fill and the ripple follow the rounded corners. The
                    // padding comes after the clickable, so the padded area also reacts to taps.
                    Box(
                        modifier = Modifier
                            .clip(ui.dimensions.serverTextMessagesCorners)
                            .background(ui.colors.serverMessageBackground)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = indication,
                                onClick = { onFileClick(file) }
                            )
                            .padding(ui.dimensions.messagePadding),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        ConstraintLayout {
                            // The three references let the sender name, the file row and the time
                            // be placed against each other and not in a fixed reading order.
                            val (agent, content, timeText) = createRefs()

                            Row(
                                modifier = Modifier
                                    .constrainAs(content) {
                                        start.linkTo(parent.start)
                                        // The file row hangs below the sender name with an
                                        // innerIndent gap, and the name itself is pinned to the
                                        // parent's top-left corner further down.
                                        top.linkTo(agent.bottom, ui.dimensions.innerIndent)
                                    },
                                verticalAlignment = Alignment.Top,
                            ) {
                                Image(
                                    imageVector = ImageVector.vectorResource(com.telmevik.lagomvpn.online_chat_hde.R.drawable.piperclip),
                                    contentDescription = null,
                                    modifier = Modifier.size(ui.dimensions.paperclipSize),
                                    colorFilter = ColorFilter.tint(senderColor),
                                )
                                Spacer(Modifier.width(ui.dimensions.innerIndent / 2))
                                Text(
                                    text = file.name,
                                    style = fileTextStyle
                                )
                            }

                            Text(
                                text = sendTime,
                                modifier = Modifier.constrainAs(timeText) {
                                    // The time starts innerIndent after the file row ends and
                                    // shares its bottom edge, so it sits on the file name's
                                    // baseline area. This is the gap counted once in desiredWidth.
                                    start.linkTo(content.end, ui.dimensions.innerIndent)
                                    bottom.linkTo(content.bottom)
                                },
                                style = timeStyle
                            )

                            // The agent text is declared after the items that refer to it. That
                            // works because createRefs lets constraints point at a reference
                            // before it is laid out.
                            Text(
                                text = senderName,
                                modifier = Modifier.constrainAs(agent) {
                                    start.linkTo(parent.start)
                                    top.linkTo(parent.top)
                                },
                                style = senderNameStyle
                            )
                        }
                    }
                } else {
                    // This is the stacked fallback with the same clipped, clickable, padded
                    // bubble. Because the remember calls sit in separate branches, crossing the
                    // width threshold gives the bubble a fresh interaction source.
                    Box(
                        modifier = Modifier
                            .clip(ui.dimensions.serverTextMessagesCorners)
                            .background(ui.colors.serverMessageBackground)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = indication,
                                onClick = { onFileClick(file) }
                            )
                            .padding(ui.dimensions.messagePadding),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // From top to bottom: the sender name, an innerIndent gap, the paperclip
                        // and file name row, another gap, and then the time row.
                        Column {
                            Text(
                                text = senderName,
                                style = senderNameStyle
                            )

                            Spacer(Modifier.height(ui.dimensions.innerIndent))

                            Row(
                                verticalAlignment = Alignment.Top
                            ) {
                                Image(
                                    imageVector = ImageVector.vectorResource(com.telmevik.lagomvpn.online_chat_hde.R.drawable.piperclip),
                                    contentDescription = null,
                                    modifier = Modifier.size(ui.dimensions.paperclipSize),
                                    colorFilter = ColorFilter.tint(senderColor),
                                )
                                Spacer(Modifier.width(ui.dimensions.innerIndent / 2))
                                Text(
                                    text = file.name,
                                    style = fileTextStyle
                                )
                            }

                            Spacer(Modifier.height(ui.dimensions.innerIndent))

                            Row(
                                verticalAlignment = Alignment.Top,
                            ) {
                                // The weighted spacer takes the row's free space and pushes the
                                // time toward the trailing edge of the bubble.
                                Spacer(Modifier.weight(1f))

                                Text(
                                    text = sendTime,
                                    style = timeStyle
                                )
                            }
                        }
                    }
                }
            }

            // This fixed empty box keeps a messageMinEndIndent strip at the end, so agent bubbles
            // never stretch to the trailing edge. Its width is excluded from maxWidth above.
            Box(modifier = Modifier.width(ui.dimensions.messageMinEndIndent))
        }
    }
}

@Preview
@Composable
private fun PreviewServerFileMessage() {
    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()

    // The width function is remembered against the density and the measurer, so it is rebuilt only
    // when either one changes. Each call measures the text as a single unwrapped line at the given
    // font size and converts the pixel width to dp.
    val serverTextMeasureFunc: (String, TextUnit) -> Dp = remember(density, textMeasurer) {
        { text, textSize ->
            with(density) {
                textMeasurer.measure(
                    AnnotatedString(text),
                    TextStyle(fontSize = textSize),
                    softWrap = false,
                    maxLines = 1
                ).size.width.toDp()
            }
        }
    }

    // The time width is measured once from a fixed five-character sample at the time font size and
    // reused for every message. Real times of the same shape give a similar width.
    val timeTextWidth = serverTextMeasureFunc("00:00", ChatUIConfigDefault.dimensions.timeFontSize)

    // Wraps a UiMessage in a ServerMessageScope that uses the default UI config and the measured
    // widths. Its file click handler does nothing in the preview.
    val bindMessageScope: @Composable (UiMessage) -> ServerMessageScope = { message ->
        object : ServerMessageScope {
            override val uiMessage = message
            override val ui = ChatUIConfigDefault
            override val getTextWidth = serverTextMeasureFunc
            override val timeWidth = timeTextWidth
            override val onFileClick: (FileData.Text) -> Unit = {}
        }
    }

    val enFile1 = FileData.Text().apply { name = "hello.txt" }
    // The two file names differ greatly in length, so the preview can show the width check
    // choosing each layout.
    val enFile2 = FileData.Text().apply { name = "Ipsum_dolor_sit_conse_ctetur_adipiscing_minimumven_jiam.txt" }
    // The sender name, the attached files and the time are set on the server message after it is
    // constructed. Only the name and time are read by the composable.
    val enMessageText1 = Message.Server(name = "agent.one@mail.example").also {
        it.files = listOf(enFile1)
        it.time = "09:10"
    }
    val enMessageText2 = Message.Server(name = "agent.two@mail.example").also {
        it.files = listOf(enFile2)
        it.time = "12:35"
    }

    Column(
        modifier = Modifier.padding(horizontal = 8.dp)
    ) {
        // The file is passed explicitly, and only that file is rendered, even though the message
        // also carries it in its files list.
        bindMessageScope(UiMessage(enMessageText1)).ServerFileMessage(
            enFile1
        )
        bindMessageScope(UiMessage(enMessageText2)).ServerFileMessage(
            enFile2
        )
    }
}
