/*
 * Draws a white ring with a vertical stick that turns into a spinning open arc while loading and
 * back when loading stops. Three Animatables hold the shape: the stick's top and bottom Y and the
 * arc's start angle. An effect keyed on isLoading snaps them on its first run and otherwise hands
 * them to animateToLoading. The Canvas reads their current values on each frame.
 */
package com.telmevik.lagomvpn.main.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * The drawing area is a square whose side is twice radius, so the arc's circle fills it exactly.
 */
@Composable
fun ConnectivityIndicator(
    modifier: Modifier = Modifier,
    isLoading: Boolean,
    radius: Dp = 16.5.dp
) {
    val density = LocalDensity.current

    val strokeWidth = with(density) { 3.dp.toPx() }
    val radiusPx = with(density) { radius.toPx() }
    // At rest the stick starts 2dp above the canvas top and ends 1dp short of the centre. For
    // example, with radius 16.5dp at density 2, radiusPx is 33, so the stick runs from -4 to 31.
    val stickStartInit = -with(density) { 2.dp.toPx() }
    val stickEndInit = radiusPx - with(density) { 1.dp.toPx() }

    // These are remembered without keys, so they keep the values computed on first composition
    // even if radius or density later changes.
    val stickStartY = remember { Animatable(stickStartInit) }
    val stickEndY = remember { Animatable(stickEndInit) }
    val angle = remember { Animatable((-35f)) }

    // Saveable, so it stays true after recreation while the Animatables restart at their resting
    // values; the next run then animates rather than snaps.
    val initialized = rememberSaveable { mutableStateOf(false) }

    // A change of isLoading cancels the previous run, including any endless spin, and the new
    // animations start from wherever the values stopped.
    LaunchedEffect(isLoading) {
        // The first run jumps straight to the current state instead of animating.
        if (!initialized.value) {
            initialized.value = true
            if (isLoading) {
                stickStartY.snapTo(0f)
                stickEndY.snapTo(0f)
                angle.snapTo(0f)
                // This is a child of the effect so that the endless spin stops when isLoading
                // changes.
                launch {
                    angle.animateTo(
                        targetValue = 360f,
                        animationSpec = infiniteRepeatable(
                            animation = tween(1000, easing = LinearEasing),
                            repeatMode = RepeatMode.Restart
                        )
                    )
                }
            } else {
                stickStartY.snapTo(stickStartInit)
                stickEndY.snapTo(stickEndInit)
                angle.snapTo((-35f))
            }
        } else {
            // The end value comes before the start value to match the parameter order of
            // strokeEndVal and strokeStartVal.
            animateToLoading(
                stickStartY,
                stickEndY,
                angle,
                stickEndInit,
                stickStartInit,
                isLoading
            )
        }
    }

    Canvas(modifier = modifier.size(radius * 2)) {
        // While loading, both ends sit at 0, and skipping the draw avoids leaving a round-capped
        // dot at the top.
        if (stickStartY.value != stickEndY.value) {
            drawLine(
                color = Color.White,
                start = Offset(radiusPx, stickStartY.value),
                end = Offset(radiusPx, stickEndY.value),
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round
            )
        }
        // Angles run clockwise from three o'clock. At rest the arc spans -35 to 210 degrees,
        // leaving a 115-degree gap centred near the top where the stick stands.
        drawArc(
            color = Color.White,
            startAngle = angle.value,
            sweepAngle = 245f,
            useCenter = false,
            size = Size((radiusPx) * 2, radiusPx * 2),
            style = Stroke(width = strokeWidth, cap = StrokeCap.Round)
        )
    }
}

/**
 * coroutineScope returns the last launched Job but suspends until every child ends. When loading,
 * that happens only on cancellation.
 */
private suspend fun animateToLoading(
    stickStartY: Animatable<Float, AnimationVector1D>,
    stickEndY: Animatable<Float, AnimationVector1D>,
    angle: Animatable<Float, AnimationVector1D>,
    strokeEndVal: Float,
    strokeStartVal: Float,
    nowIsLoading: Boolean
): Job = coroutineScope {
    if (nowIsLoading) {
        launch { stickStartY.animateTo(0f, animationSpec = tween(300)) }
        launch { stickEndY.animateTo(0f, animationSpec = tween(400)) }

        launch {
            // The arc first swings back to -90, then forward to 0, before spinning. Restart jumps
            // from 360 to 0, which looks the same on screen.
            angle.animateTo(-90f, animationSpec = tween(600))
            angle.animateTo(0f, animationSpec = tween(200))
            angle.animateTo(
                targetValue = 360f,
                animationSpec = infiniteRepeatable(
                    animation = tween(1000, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart
                )
            )
        }
    } else {
        launch { angle.animateTo(-90f, animationSpec = tween(400)) }

        // Both stick ends return to their resting positions over 300ms.
        launch { stickEndY.animateTo(strokeEndVal, animationSpec = tween(300)) }
        launch { angle.animateTo(-35f, animationSpec = tween(300)) }
        launch { stickStartY.animateTo(strokeStartVal, animationSpec = tween(300)) }
    }
}

@Preview
@Composable
private fun ConnectivityIndicatorPreview() {
    val isLoading = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        ConnectivityIndicator(isLoading = isLoading.value)

        // Tapping the red box flips isLoading so both transitions can be tried in the preview.
        Box(
            modifier = Modifier
                .size(33.dp)
                .background(color = Color.Red)
                .clickable {
                    isLoading.value = !isLoading.value
                }
        )
    }
}
