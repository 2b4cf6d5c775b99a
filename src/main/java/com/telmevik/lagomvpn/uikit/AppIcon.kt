/*
 * Wraps the Material3 Icon with a null content description, so accessibility services skip it and
 * callers pass only a painter and a modifier.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter

/**
 * A decorative icon tinted with the surrounding content colour.
 */
@Composable
fun AppIcon(
    painter: Painter,
    modifier: Modifier = Modifier,
) {
    Icon(painter = painter, contentDescription = null, modifier = modifier)
}
