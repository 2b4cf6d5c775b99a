package com.telmevik.lagomvpn.uikit

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing

/**
 * Only textStyle must be passed; the paddings and minHeight default to the S size's values.
 */
data class LagomTextBadgeStyle(
    val horizontalPadding: Dp = AppSpacing.spacing02,
    val verticalPadding: Dp = AppSpacing.spacing02,
    val minHeight: Dp = 24.dp,
    val iconSize: Dp = 16.dp,
    val iconSpacing: Dp = AppSpacing.spacing02,
    val cornerRadius: Dp = AppSpacing.spacing03,
    val textStyle: TextStyle,
)
