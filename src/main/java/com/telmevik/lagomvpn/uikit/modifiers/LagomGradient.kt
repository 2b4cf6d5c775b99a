package com.telmevik.lagomvpn.uikit.modifiers

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.center
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

/**
 * Standard purple gradient color stops.
 */
private fun purpleGradientColors() = arrayOf(
    0.0000f to Color(0xFF642AB8),
    0.1406f to Color(0xFFB383FA),
    0.3158f to Color(0xFFB23ECD),
    0.4662f to Color(0xFFE241BC),
    0.6749f to Color(0xFFB383FA),
    1.0000f to Color(0xFF642AB8)
)

/**
 * Create a reusable purple gradient brush
 */
private fun createPurpleGradientBrush(): Brush {
    // Infinite coordinates resolve to the drawn size, so the gradient runs from the bottom-left
    // corner (0, height) to the top-right corner (width, 0) of whatever it fills.
    return Brush.linearGradient(
        colorStops = *purpleGradientColors(),
        start = Offset(0f, Float.POSITIVE_INFINITY),
        end = Offset(Float.POSITIVE_INFINITY, 0f)
    )
}

/**
 * Purple gradient border with configurable width and shape.
 * Uses the standard purple gradient.
 */
fun Modifier.purpleGradientBorder(
    borderWidth: Dp = 1.dp,
    shape: Shape = RectangleShape
): Modifier = this.border(
    width = borderWidth,
    brush = createPurpleGradientBrush(),
    shape = shape
)

/**
 * Pro gradient background brush - purple at low opacity
 */
private fun createProGradientBackgroundBrush(): Brush {
    val alphaGradientColors = arrayOf(
        0.0000f to Color(0xFF8B44DD).copy(alpha = 0.15f),
        1.0000f to Color(0xFF8B44DD).copy(alpha = 0.30f)
    )
    return Brush.horizontalGradient(
        colorStops = *alphaGradientColors
    )
}

/**
 * Purple gradient background with configurable shape.
 * Uses purple at low opacity:
 * 15% opacity at start, 30% opacity at end.
 */
fun Modifier.purpleGradientBackground(
    shape: Shape = RectangleShape
): Modifier = this.background(
    brush = createProGradientBackgroundBrush(),
    shape = shape
)

/**
 * Function to create purple button gradient brush
 */
private fun purpleButtonGradientBrush(): Brush {
    val colors = arrayOf(
        0.0000f to Color(0xFF8B44DD).copy(alpha = 0.5f),
        1.0000f to Color(0xFF8B44DD)
    )
    return Brush.horizontalGradient(colorStops = *colors)
}

/**
 * Purple button gradient for selected/important UI elements.
 * Gradient from semi-transparent (50%) to full opacity.
 */
fun Modifier.purpleButtonGradient(
    shape: Shape = RectangleShape
): Modifier = this.background(
    brush = purpleButtonGradientBrush(),
    shape = shape
)

/**
 * Purple linear gradient background with configurable direction and opacity.
 * Default: 239.92° angle, #642AB8 to #642AB8
 * Reverse: 59.92° angle
 *
 * Opacity control:
 * - darkenEnd: Makes the end color darker/more faded (0.0 = no change, 1.0 = fully dark)
 */
fun Modifier.purpleLinearGradient(
    shape: Shape = RectangleShape,
    startColor: Color = Color(0xFF642AB8),
    endColor: Color = Color(0xFF642AB8),
    angle: Float = 239.92f,
    reverse: Boolean = false,
    darkenEnd: Float = 0f // 0 = no darkening, 1.0 = fully black
): Modifier {
    // If colors are default purple, use the shared function
    val isDefaultPurple = startColor == Color(0xFF642AB8) &&
            endColor == Color(0xFF642AB8)

    // When both colors are the default, angle, reverse and darkenEnd are ignored and the shared
    // diagonal brush is used.
    val finalSolidGradient = if (isDefaultPurple) {
        createPurpleGradientBrush()
    } else {
        // Apply darkenEnd if specified
        val adjustedEndColor = if (darkenEnd > 0f && darkenEnd <= 1f) {
            // Scales RGB toward black and keeps alpha. Values outside (0, 1] leave the color as
            // is. Example: darkenEnd 0.25 turns red 0.8 into 0.6.
            endColor.copy(
                red = (endColor.red * (1f - darkenEnd)).coerceIn(0f, 1f),
                green = (endColor.green * (1f - darkenEnd)).coerceIn(0f, 1f),
                blue = (endColor.blue * (1f - darkenEnd)).coerceIn(0f, 1f)
            )
        } else {
            endColor
        }

        // Custom colors or angle-based gradient
        val angleRad = Math.toRadians(angle.toDouble()).toFloat()
        // Offsets are in pixels from the element's center, so the gradient's midpoint sits there
        // and spans 2000 px. Example: angle 0 starts 1000 px right of the center and ends 1000 px
        // left of it.
        val diagonal = 1000f // Use large value to ensure coverage
        val dx = diagonal * cos(angleRad)
        val dy = diagonal * sin(angleRad)

        // Swapping the endpoints has the same effect as adding 180 degrees to angle.
        val (s, e) = if (reverse) {
            Offset(-dx, -dy) to Offset(dx, dy)
        } else {
            Offset(dx, dy) to Offset(-dx, -dy)
        }

        object : ShaderBrush() {
            override fun createShader(size: Size) = LinearGradientShader(
                from = size.center + s,
                to = size.center + e,
                colors = listOf(startColor, adjustedEndColor)
            )
        }
    }

    return this.background(
        brush = finalSolidGradient,
        shape = shape
    )
}

/**
 * Purple horizontal gradient background.
 */
fun Modifier.purpleHorizontalGradient(
    shape: Shape = RectangleShape
): Modifier = this.background(
    brush = Brush.horizontalGradient(*purpleGradientColors()),
    shape = shape
)

/**
 * Purple gradient fill for text elements.
 * Uses BlendMode.SrcAtop to apply gradient only where text is drawn.
 * Enables gradient-colored text while preserving text rendering.
 */
fun Modifier.gradientText(): Modifier {
    // Built once per modifier call and reused by each draw pass.
    val brush = createPurpleGradientBrush()
    return this
        .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
        .drawWithContent {
            drawContent()
            // SrcAtop keeps the alpha already drawn, so the gradient shows only over drawn pixels.
            // It must come after drawContent.
            drawRect(brush = brush, blendMode = BlendMode.SrcAtop)
        }
}
