/*
 * Covers the whole available area with a translucent layer and centres a spinner on it; the
 * spinner's size and colour and the layer's colour come from parameters.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.theme.app.appColors

/**
 * Full-size loading layer: a dimmed background with [LagomCircularLoader] in the middle. Placed as
 * the last child of a Box, it draws over the content.
 */
@Composable
fun LagomLoader(
    modifier: Modifier = Modifier,
    backgroundColor: Color = appColors.bgPrimary.copy(alpha = 0.6f),
    color: Color = appColors.textPrimary,
    size: Dp = 40.dp,
) {
    // The default background is bgPrimary at 60% alpha, so the content beneath stays faintly
    // visible; fillMaxSize is chained after the caller's modifier.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.Center,
    ) {
        // The stroke width scales with the size: the default 40dp gives a 4dp stroke.
        LagomCircularLoader(size = size, strokeWidth = size / 10, color = color)
    }
}
