/*
 * Draws a spinning loading ring in Compose. A frame loop keeps advancing a rotation angle held in
 * remembered state, and each change redraws a Canvas that paints a 280-degree ring as 20 arcs,
 * fading from faint to opaque.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import androidx.compose.runtime.withFrameMillis

@Composable
fun LagomCircularLoader(
    modifier: Modifier = Modifier,
    size: Dp = 20.dp,
    strokeWidth: Dp = 2.dp,
    color: Color = appColors.textSecondary

) {

    var rotation by remember { mutableFloatStateOf(0f) }
    // Keyed on Unit, so the loop starts once and is cancelled when the loader leaves composition.
    // Each frame adds 3 degrees, so a full turn takes 120 frames.
    LaunchedEffect(Unit) {
        while (true) {
            withFrameMillis { frameTime ->
                rotation = (rotation + 3.0f) % 360f
            }
        }
    }

    Canvas(
        modifier = modifier.size(size),
    ) {
        val strokeWidthPx = strokeWidth.toPx()
        val sizePx = size.toPx()
        val arcSegments = 20  // Number of arc segments
        // Each segment sweeps 280 / 20 = 14 degrees.
        val arcLength = 280f / arcSegments  // 280 degrees distributed across segments

        for (i in 0 until arcSegments) {
            val startAngle = rotation + (i * arcLength)
            // Alpha rises from 0.05 for the first segment to 1.0 for the last, so the opaque head
            // leads at rotation + 266 degrees.
            val alpha = (i + 1) / arcSegments.toFloat()  // Subtle alpha variation

            // Insetting by half the stroke keeps the line inside the canvas; at 20dp with a 2dp
            // stroke, the box starts at 1dp and spans 18dp. Only the head gets a round cap.
            drawArc(
                color = color.copy(alpha = alpha),
                startAngle = startAngle,
                sweepAngle = arcLength,
                useCenter = false,
                topLeft = Offset(strokeWidthPx / 2 , strokeWidthPx / 2),
                size = Size(sizePx - strokeWidthPx, sizePx - strokeWidthPx),
                style = Stroke(
                    width = strokeWidthPx,
                    cap = if (i == arcSegments - 1) StrokeCap.Round else StrokeCap.Butt
                )
            )
        }


    }
}

@Preview(showBackground = true)
@Composable
private fun LagomCircularLoaderPreview(){
    Box(
        modifier = Modifier
            .size(100.dp)
            .background(Color(0xFF1C1C1E)),
        contentAlignment = Alignment.Center
    ) {
        LagomCircularLoader(

            size = 20.dp,
            strokeWidth = 2.dp,
            color = Color.White,
        )
    }
}
