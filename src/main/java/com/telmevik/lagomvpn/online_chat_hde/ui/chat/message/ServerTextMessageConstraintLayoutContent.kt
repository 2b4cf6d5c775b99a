/*
 * Lays out one server chat message inside a ConstraintLayout scope supplied by the caller. The
 * sender name sits at the top, the clickable rich text goes under it, the time goes beside the
 * text, and an optional column of buttons goes below. The object is built with every value it
 * needs and then drawn by calling it like a composable function. Each constraint block and click
 * handler is remembered, keyed on the references and spacing it uses, so it is rebuilt only when
 * those inputs change.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.telmevik.lagomvpn.online_chat_hde.models.ChatButton
import com.telmevik.lagomvpn.online_chat_hde.models.Message
import com.telmevik.lagomvpn.online_chat_hde.ui.chat.ChatMessageButton

internal class ServerTextMessageConstraintLayoutContent(
    internal val scope: ConstraintLayoutScope,
    private val senderName: String,
    private val nameTextStyle: TextStyle,
    private val innerSpace: Dp,
    private val annotatedText: AnnotatedString,
    private val contentStyle: TextStyle,
    private val uriHandler: UriHandler,
    private val message: Message.Server,
    private val timeStyle: TextStyle,
    private val buttons: List<ChatButton>,
    private val messageScope: ServerMessageScope,
    private val textWidth: Dp,
    private val padding: Dp,
    private val maxWidth: Dp,
) {
    @Composable
    operator fun invoke() {
        // The enclosing ConstraintLayout resets the scope and tracks helper changes for each pass.
        val (name, content, time, buttonLayout) = scope.createRefs()

        Text(
            text = senderName,
            style = nameTextStyle,
            modifier = with(scope) { Modifier.constrainAs(name, remember { ConstrainTopStartToParent() }) }
        )

        ClickableText(
            text = annotatedText,
            style = contentStyle,
            modifier = with(scope) {
                Modifier.constrainAs(
                    content,
                    constrainBlock = remember(name, innerSpace) { ConstrainTopBelowName(name, innerSpace) }
                )
            },
            onClick = remember(annotatedText, uriHandler) { OpenUrlAtIndex(annotatedText, uriHandler) }
        )

        Text(
            text = message.time,
            style = timeStyle,
            modifier = with(scope) {
                Modifier.constrainAs(
                    time,
                    constrainBlock = remember(content, innerSpace) { ConstrainBottomEndBesideText(content, innerSpace) }
                )
            }
        )

        // Buttons need both a non-empty list and the message scope's permission; either one alone
        // draws nothing.
        if (buttons.isNotEmpty() && messageScope.showButtons) {
            val textWidth = messageScope.getTextWidth
            // The widest button is picked by character count rather than measured width, and only
            // that label is measured, at the message font size.
            val widestButtonWidth = textWidth(buttons.maxBy { it.text.length }.text, messageScope.ui.dimensions.messageFontSize)
            val buttonTextWidth = widestButtonWidth + messageScope.ui.dimensions.buttonPadding * 2

            // The text row (text width, time, gap) is compared with the button, e.g. 120 + 40 + 8
            // = 168dp against 150dp gives 168dp.
            var width = maxOf(this.textWidth + messageScope.timeWidth + innerSpace, buttonTextWidth)

            // This clamps to the bubble: padding 12dp and maxWidth 180dp give 24 + 168 = 192 >
            // 180, so width becomes 156dp.
            if ((padding * 2) + width > maxWidth) {
                width = maxWidth - (padding * 2)
            }

            Column(
                modifier = with(scope) {
                    Modifier.constrainAs(
                        buttonLayout,
                        constrainBlock = remember(content, innerSpace) { ConstrainTopBelowText(content, innerSpace) }
                    )
                },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                buttons.forEach { button ->
                    Spacer(modifier = Modifier.height(innerSpace / 2))
                    // All button boxes share one width so the buttons line up.
                    Box(Modifier.width(width), contentAlignment = Alignment.TopStart) {
                        messageScope.ChatMessageButton(
                            button,
                            remember(messageScope, button) { ChatButtonClickHandler(messageScope, button) }
                        )
                    }
                }
            }
        }
    }
}
