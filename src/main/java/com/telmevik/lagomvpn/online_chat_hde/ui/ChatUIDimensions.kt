package com.telmevik.lagomvpn.online_chat_hde.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Sizes, paddings, font sizes and corner shapes of the chat. */
data class ChatUIDimensions(
    var contentHorizontalPadding: Dp = 16.dp,
    var topPanelPadding: Dp = 12.dp,
    var bottomPanelPadding: Dp = 8.dp,
    var buttonPadding: Dp = 10.dp,
    var innerIndent: Dp = 8.dp,
    var messageIndent: Dp = 4.dp,
    var messagePadding: Dp = 10.dp,
    var messageMinEndIndent: Dp = 48.dp,
    var messageLoadingIconSize: Dp = 14.dp,
    var logoSize: Dp = 24.dp,
    var loadingLogoSize: Dp = 40.dp,
    var paperclipSize: Dp = 18.dp,
    var messageFontSize: TextUnit = 15.sp,
    var agentNameFontSize: TextUnit = 13.sp,
    var timeFontSize: TextUnit = 11.sp,
    var ticketSubFontSize: TextUnit = 13.sp,
    var buttonCorners: RoundedCornerShape = RoundedCornerShape(12.dp),
    var ticketFieldsCorners: RoundedCornerShape = RoundedCornerShape(12.dp),
    var serverTextMessagesCorners: RoundedCornerShape = RoundedCornerShape(4.dp, 16.dp, 16.dp, 16.dp),
    var userTextMessagesCorners: RoundedCornerShape = RoundedCornerShape(16.dp, 4.dp, 16.dp, 16.dp),
)
