/*
 * Renders one chat button as a full-width, rounded, tinted box with its text centred, and reports
 * that same button through the callback when tapped. Colours, corner shape, padding and font size
 * all come from the `ui` theme of the enclosing ChatUIScope, so it can only be called inside that
 * scope.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import com.telmevik.lagomvpn.online_chat_hde.ChatUIScope
import com.telmevik.lagomvpn.online_chat_hde.models.ChatButton

@Composable
fun ChatUIScope.ChatMessageButton(button: ChatButton, onChatButtonClick: (ChatButton) -> Unit) {
    // Remembered so the same interaction source survives recomposition; a new one on each pass
    // would lose the pressed state that drives the ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // Clip comes before the background and the clickable, so both the fill and the ripple are cut
    // to the rounded corners.
    val buttonModifier = Modifier
        .fillMaxWidth()
        .clip(ui.dimensions.buttonCorners)
        .background(color = ui.colors.buttonBackground)
    val buttonRipple = ripple(color = ui.colors.buttonRipple)
    // The padding follows the clickable, so the padded area also responds to taps.
    Box(
        modifier = buttonModifier
            .clickable(
                interactionSource = interactionSource,
                indication = buttonRipple,
                onClick = { onChatButtonClick(button) })
            .padding(ui.dimensions.buttonPadding),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = button.text,
            color = ui.colors.buttonText,
            fontSize = ui.dimensions.messageFontSize,
            textAlign = TextAlign.Center,
        )
    }
}
