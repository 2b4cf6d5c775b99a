/*
 * Draws an outgoing user text message as a bubble pushed to the end side of the row, with its time
 * label or a loading indicator. The caller's UserMessageScope supplies the message, the UI config,
 * a text-width function and the width of the time label. Inside the bubble, the text's measured
 * width decides whether the time sits beside the text or below it. The preview builds a scope by
 * hand, with a measurer based on TextMeasurer, so the layout can be seen in the IDE.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.online_chat_hde.models.FileData
import com.telmevik.lagomvpn.online_chat_hde.models.Message
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfigDefault
import com.telmevik.lagomvpn.online_chat_hde.ui.MessageLoading
import com.telmevik.lagomvpn.online_chat_hde.usecases.ParseLinksUseCase
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.UiMessage

@Composable
internal fun UserMessageScope.UserTextMessageDefault() {
    // Both layouts below read this flag to pick between the time text and the MessageLoading
    // indicator.
    val isLoading = uiMessage.isLoading
    val textStyleDefault = TextStyle(
        color = ui.colors.userMessageText,
        fontSize = ui.dimensions.messageFontSize,
    )
    val textTimeStyle = TextStyle(
        color = ui.colors.userTimeText,
        fontSize = ui.dimensions.timeFontSize,
    )
    val text = uiMessage.message.text
    val textFormatted = ParseLinksUseCase.execute(text, UserMessageLinkColor)
    val messageMinEndIndent = ui.dimensions.messageMinEndIndent
    val innerIndent = ui.dimensions.innerIndent
    val messagePadding = ui.dimensions.messagePadding
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = ui.dimensions.messageIndent),
        contentAlignment = Alignment.CenterStart,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            // This empty box keeps a gap of messageMinEndIndent on the start side, so the bubble
            // never reaches that edge.
            Box(modifier = Modifier.width(messageMinEndIndent))
            // weight(1F) gives this box what is left of the row, so maxWidth inside it is the full
            // width minus messageMinEndIndent.
            BoxWithConstraints(modifier = Modifier
                .fillMaxWidth()
                .weight(1F)) {
                // Padding is counted twice because the bubble pads both sides. For example, with
                // maxWidth 300dp, textWidth 200dp, innerIndent 8dp, timeWidth 32dp and padding
                // 12dp, the total is 200+8+32+24=264dp, which is within 300dp, so row mode is
                // used.
                val textWidth = getTextWidth(text, ui.dimensions.messageFontSize)
                // Text and time fit on one line: lay them out side by side, otherwise stack them
                val isRowMode =
                    textWidth + innerIndent + timeWidth + messagePadding * 2 <= maxWidth
                // Arrangement.End pushes the bubble to the end edge of the space that the start
                // indent leaves.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.End,
                ) {
                    Surface(
                        shape = ui.dimensions.userTextMessagesCorners,
                        color = ui.colors.userMessageBackground,
                    ) {
                        // In row mode, Alignment.Bottom lines the time label up with the bottom of
                        // the text.
                        if (isRowMode) {
                            Row(
                                modifier = Modifier.padding(messagePadding),
                                verticalAlignment = Alignment.Bottom,
                            ) {
                                Text(textFormatted, style = textStyleDefault)
                                Spacer(Modifier.width(innerIndent))
                                // While loading, the icon takes the time label's place, but the
                                // width check still reserves timeWidth.
                                if (!isLoading) Text(
                                    uiMessage.message.time,
                                    style = textTimeStyle
                                )
                                else MessageLoading(
                                    ui.colors.userTimeText,
                                    ui.dimensions.messageLoadingIconSize
                                )
                            }
                        } else Column(
                            modifier = Modifier.padding(messagePadding),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.End
                        ) {
                            // In column mode the text can wrap to the bubble width, and
                            // Alignment.End keeps the time at the bubble's end edge under it.
                            Text(textFormatted, style = textStyleDefault)
                            Spacer(Modifier.height(innerIndent))
                            if (!isLoading) Text(
                                uiMessage.message.time,
                                style = textTimeStyle
                            )
                            else MessageLoading(
                                ui.colors.userTimeText,
                                ui.dimensions.messageLoadingIconSize
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Colour that ParseLinksUseCase gets for links inside user bubbles.
 */
private val UserMessageLinkColor = Color(0xFF0000EE)

@Preview
@Composable
private fun PreviewUserTextMessageDefault() {
    val density = LocalDensity.current
    val measurer = rememberTextMeasurer()
    // The lambda is keyed on density and measurer, so it is rebuilt only when one of them changes.
    // softWrap false with maxLines 1 gives the width of the whole string on one line, converted
    // from pixels to dp.
    val measureText = remember(density, measurer) {
        { text: String, fontSize: TextUnit ->
            with(density) {
                measurer.measure(
                    text = AnnotatedString(text),
                    style = TextStyle(
                        color = Color.Unspecified,
                        fontSize = fontSize,
                    ),
                    softWrap = false,
                    maxLines = 1,
                ).size.width.toDp()
            }
        }
    }
    // A fixed "00:00" sample at the time font size gives the preview scope its timeWidth for the
    // row-mode check.
    val timeWidth = measureText("00:00", ChatUIConfigDefault.dimensions.timeFontSize)
    // The scope is built by hand: baseURL is empty and the file and image click handlers do
    // nothing.
    val scope = object : UserMessageScope {
        override val baseURL = ""
        override val uiMessage = UiMessage(
            Message.User().apply {
                text = "hello world qwerty asdfghj zxcvbnm 1234123235"
                time = "12:45"
            }
        )
        override val ui = ChatUIConfigDefault
        override val getTextWidth = measureText
        override val onFileClick: (FileData.Text) -> Unit = {}
        override val onImageClick: (FileData.Image) -> Unit = {}
        override val timeWidth = timeWidth
    }


    Column(
        modifier = Modifier.padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // UserTextMessageDefault is an extension on UserMessageScope, so with(scope) supplies the
        // receiver it needs.
        with(scope) {
            UserTextMessageDefault()
        }
    }
}
