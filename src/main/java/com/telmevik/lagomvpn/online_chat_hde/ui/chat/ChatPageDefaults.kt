/*
 * Renders two full-width top panels for the chat screen, both styled from ChatUIConfig colors,
 * dimensions and texts. The error banner shows and hides with an animation that follows showError,
 * and it calls onHide once errorBannerTime has passed. The caller owns showError and must set it
 * to false in onHide, or the banner stays on screen. The prepend button is a clickable strip that
 * only forwards the tap to onShowPrependMessages.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfig
import kotlinx.coroutines.delay

/**
 * Each style parameter defaults to a value from ui, so a caller can override one color or size
 * without rebuilding the config.
 */
@Composable
fun ErrorBannerDefault(
    ui: ChatUIConfig,
    error: String,
    showError: Boolean,
    onHide: () -> Unit,
    background: Color = ui.colors.errorPrimary,
    padding: Dp = ui.dimensions.topPanelPadding,
    fontSize: TextUnit = ui.dimensions.messageFontSize,
    color: Color = ui.colors.errorSecondary,
) {
    // Auto-hide effect based on showError state
    // LaunchedEffect(showError) block runs whenever showError changes:
    // When showError becomes true: starts a coroutine that waits for errorBannerTime and then calls onHide.
    // If showError becomes false while waiting, LaunchedEffect cancels the pending onHide call.
    LaunchedEffect(showError) {
        // If showError stays true, the effect key does not change and the timer never restarts.
        // Switching false then true starts a fresh full wait.
        if (showError) {
            delay(ui.times.errorBannerTime)
            onHide()
        }
    }

        // The banner expands down from its top edge and shrinks back toward it. The error text
        // stays visible while the exit animation runs.
        AnimatedVisibility(
            visible = showError,
            enter = expandVertically(expandFrom = Alignment.Top) + fadeIn(),
            exit = shrinkVertically(shrinkTowards = Alignment.Top) + fadeOut()
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(background)
                    .padding(padding),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = error,
                    color = color,
                    fontSize = fontSize,
                    textAlign = TextAlign.Center
                )
            }
        }
}

@Composable
fun PrependMessagesButtonDefault(
    ui: ChatUIConfig,
    onShowPrependMessages: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(color = ui.colors.topPanelBackground),
                onClick = onShowPrependMessages
            )
            .background(ui.colors.showPrependMessagesBackground)
            .padding(ui.dimensions.topPanelPadding),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = ui.texts.showPrependMessages,
            color = ui.colors.topPanelBackground,
            fontSize = ui.dimensions.messageFontSize
        )
    }
}
