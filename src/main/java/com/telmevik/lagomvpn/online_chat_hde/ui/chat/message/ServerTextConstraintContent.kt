/*
 * Draws a server chat bubble inside a constraint layout: the sender name, clickable message text
 * and time are each tied to refs made fresh on every composition, and an optional column of reply
 * buttons is added below. The button width is the wider of the text row and the longest button,
 * capped so the bubble stays within the maximum. After each composition, a side effect receives
 * the scope, the start and end states and the channel.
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.telmevik.lagomvpn.online_chat_hde.ChatUIScope
import com.telmevik.lagomvpn.online_chat_hde.models.ChatButton
import com.telmevik.lagomvpn.online_chat_hde.models.Message
import com.telmevik.lagomvpn.online_chat_hde.ui.chat.ChatMessageButton
import kotlinx.coroutines.channels.Channel

class ServerTextConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<Any>,
    private val start: MutableState<Any?>,
    private val end: MutableState<Any?>,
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
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Writes the shared tracker state each time this content composes.
        contentTracker.value = Unit
        // Only an Unknown source is replaced, so a source already recorded is never overwritten
        // here.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Clears the refs and constraints of the previous pass before new refs are created;
        // otherwise they would pile up across recompositions.
        scope.reset()

        val (
            nameRef,
            contentRef,
            timeRef,
            buttonsRef
        ) = scope.createRefs()

        Text(
            text = senderName,
            modifier = scope.constrainAs(
                Modifier,
                nameRef,
                constrain = ServerTextNameConstraints,
            ),
            style = nameTextStyle,
        )

        // Taps go to a click handler built from the same annotated text, with the URI handler
        // available to it.
        ClickableText(
            text = annotatedText,
            modifier = scope.constrainAs(
                Modifier,
                contentRef,
                constrain = ServerTextContentConstraints(
                    nameRef = nameRef,
                    innerSpace = innerSpace,
                )
            ),
            style = contentStyle,
            onClick = ServerTextClick(
                annotatedText = annotatedText,
                uriHandler = uriHandler,
            ),
        )

        // The time is positioned relative to the content ref rather than the name.
        Text(
            text = message.time,
            modifier = scope.constrainAs(
                Modifier,
                timeRef,
                constrain = TimeConstraints(
                    contentRef = contentRef,
                    innerSpace = innerSpace,
                ),
            ),
            style = timeStyle,
        )

        // Buttons appear only when there are some and the message scope allows them.
        if (
            buttons.isNotEmpty() &&
            messageScope.showButtons
        ) {
            val measureTextWidth = messageScope.getTextWidth
            // Picks by character count, not measured width, and the first button wins a tie; the
            // empty case is ruled out by the guard above.
            val longestButton = buttons.maxBy { it.text.length }
            val longestButtonWidth = measureTextWidth(
                longestButton.text,
                messageScope.ui.dimensions.messageFontSize,
            ) + messageScope.ui.dimensions.buttonPadding * 2f

            // Example: text 180dp + time 40dp + innerSpace 8dp gives 228dp; a longest button
            // measuring 150dp plus 2 × 12dp padding gives 174dp, so rowWidth is 228dp.
            val rowWidth = maxOf(
                textWidth +
                        messageScope.timeWidth +
                        innerSpace,
                longestButtonWidth,
            )

            // Buttons must not make the bubble wider than the allowed maximum.
            val buttonsWidth = if (
                rowWidth + padding * 2f > maxWidth
            ) {
                // Continuing the example with padding 16dp and maxWidth 250dp: 228 + 32 = 260
                // exceeds 250, so the buttons get 250 − 32 = 218dp.
                maxWidth - padding * 2f
            } else {
                rowWidth
            }

            Column(
                modifier = scope.constrainAs(
                    Modifier,
                    buttonsRef,
                    constrain = ButtonsConstraints(
                        contentRef = contentRef,
                        innerSpace = innerSpace,
                    )
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Each button, including the first, is preceded by half of innerSpace, and all
                // buttons share one width.
                buttons.forEach { button ->
                    Spacer(modifier = Modifier.height(innerSpace / 2f))
                    Box(
                        modifier = Modifier
                            .width(buttonsWidth),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        ChatMessageButton(
                            scope = messageScope as ChatUIScope,
                            button = button,
                            onClick = ServerTextChatButtonClick(
                                messageScope = messageScope,
                                button = button,
                            )
                        )
                    }
                }
            }
        }

        // Runs after the composition succeeds, so the helper sees the refs and constraints set up
        // in this pass.
        SideEffect {
            ServerTextSideEffect(
                scope = scope,
                start = start,
                end = end,
                channel = channel,
            )()
        }
    }
}
