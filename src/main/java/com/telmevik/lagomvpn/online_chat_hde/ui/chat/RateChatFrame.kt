/*
 * Supplies composable slots that take no arguments for the parts of a rating form, so a layout can
 * arrange content it does not build.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat

import androidx.compose.runtime.Composable

interface RateChatFrame {
    val title: @Composable () -> Unit
    val leaveCommentText: @Composable () -> Unit
    val rateButtons: @Composable () -> Unit
    val commentField: @Composable () -> Unit
    val submitButton: @Composable () -> Unit
}
