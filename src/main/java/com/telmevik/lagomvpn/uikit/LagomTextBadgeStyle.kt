package com.telmevik.lagomvpn.uikit

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing

/**
 * Only iconSize and cornerRadius have defaults; paddings, minHeight, iconSpacing and textStyle
 * must be passed.
 */
internal data class LagomTextBadgeStyle(
    val horizontalPadding: Dp,
    val verticalPadding: Dp,
    val minHeight: Dp,
    val iconSize: Dp = 16.dp,
    val iconSpacing: Dp,
    val cornerRadius: Dp = AppSpacing.spacing03,
    val textStyle: TextStyle,
)
