/*
 * Draws a 48dp spinner on a Canvas: a ring of light gray rounded bars at fixed 36° steps, plus
 * four darker bars that move with an infinitely restarting animation. The animated value runs
 * linearly from 0 to 10 every 800 ms and is truncated to a whole step. As a result, the dark bars
 * jump one slot at a time instead of turning smoothly, and they make one full turn per cycle.
 */
package com.telmevik.lagomvpn.uikit.custom_widgets

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.dp

@Composable
fun SpinningProgressBar(
    modifier: Modifier = Modifier,
) {
    val infiniteTransition = rememberInfiniteTransition()

    // Ten units match the ten 36° slots, so each slot lasts 80 ms before the dark bars jump
    // forward.
    val animatedProgress by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 10f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 800,
                easing = LinearEasing,
                delayMillis = 0
            ),
            repeatMode = RepeatMode.Restart
        ), label = ""
    )

    Canvas(
        modifier = modifier
            .size(48.dp)
    ) {

        // For a 96 px canvas, each bar is 28.8 px wide and 12 px tall, with a 6 px corner radius,
        // and is placed from x 67.2 to the right edge at y 42. Rotating about the centre then
        // spreads the bars around the rim.
        val strokeWidth = size.width * 0.3f // 30% of the width

        val strokeHeight = size.height / 8 // 1/8 of the height

        val radius = strokeWidth.coerceAtMost(strokeHeight) / 2

        val strokeXStart = size.width - strokeWidth
        val strokeYStart = (size.height - strokeHeight) / 2

        val angleStep = 360f / 10

        for (i in 0..360 step 36){
            rotate(i.toFloat()){
                drawRoundRect(
                    color = Color.LightGray.copy(alpha = 0.7f),
                    topLeft = Offset(strokeXStart, strokeYStart),
                    size = Size(strokeWidth, strokeHeight),
                    cornerRadius = CornerRadius(radius, radius)
                )
            }
        }

        for (i in 1 until 5){

            // Truncation picks the slot: at progress 3.7, i=1 lands at 144° and i=4 at 252°. Alpha
            // rises 0.4, 0.6, 0.8, 1.0, so the leading bar is the darkest.
            rotate((animatedProgress.toInt() + i) * angleStep){
                drawRoundRect(
                    color = Color.Gray.copy(alpha = (i * 0.2f + 0.2f).coerceIn(0f, 1f)),
                    topLeft = Offset(strokeXStart, strokeYStart),
                    size = Size(strokeWidth, strokeHeight),
                    cornerRadius = CornerRadius(radius, radius)
                )
            }

        }
    }
}
