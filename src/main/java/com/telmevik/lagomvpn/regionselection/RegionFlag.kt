/*
 * Draws a small rounded-corner country flag loaded from a bundled SVG asset, then shades it with a
 * vertical light-to-dark gradient and outlines it with a faint border. The caller picks the flag
 * by its code and dims it when not enabled, and every flag shares one gradient brush.
 */
package com.telmevik.lagomvpn.regionselection

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

/**
 * Shared by every flag; it stretches top to bottom over the height it is drawn into.
 */
private val RegionFlagOverlayBrush = Brush.verticalGradient(
    colors = listOf(
        Color.White.copy(alpha = 0.7f),
        Color.Black.copy(alpha = 0.3f)
    )
)

@Composable
fun RegionFlag(flagCode: String, enabled: Boolean) {
    // Offscreen compositing renders the box into its own layer, so the Overlay blend below mixes
    // only with the flag pixels and not with whatever sits behind the box.
    Box(
        modifier = Modifier
            .size(width = 24.dp, height = 18.dp)
            .clip(RoundedCornerShape(4.dp))
            .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
            .drawWithContent {
                drawContent()
                drawRect(brush = RegionFlagOverlayBrush, blendMode = BlendMode.Overlay)
                // Thin border inset by half the stroke so it stays inside the clipped bounds
                val strokeWidth = 0.75.dp.toPx()
                val inset = strokeWidth / 2f
                // At density 2 the stroke is 1.5 px, so the 48 x 36 px box gives a 46.5 x 34.5 px
                // outline starting at 0.75 px.
                drawRoundRect(
                    color = Color(0x1A000000),
                    topLeft = Offset(inset, inset),
                    size = Size(
                        size.width - strokeWidth,
                        size.height - strokeWidth
                    ),
                    cornerRadius = CornerRadius(4.dp.toPx()),
                    style = Stroke(width = strokeWidth)
                )
            }
    ) {
        AsyncImage(
            model = "file:///android_asset/flags/$flagCode.svg",
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            alpha = if (enabled) 1f else 0.6f
        )
    }
}
