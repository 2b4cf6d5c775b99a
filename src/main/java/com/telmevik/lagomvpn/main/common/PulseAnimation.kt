/*
 * Shows a looping Lottie pulse from a raw resource that grows and fades in when isRunning turns
 * true, and shrinks and fades out when it turns false. One animated value drives both scale and
 * alpha. The animation leaves composition entirely once that value is back at zero.
 */
package com.telmevik.lagomvpn.main.common

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.telmevik.lagomvpn.main.R

@Composable
fun PulseAnimation(
    modifier: Modifier = Modifier,
    isRunning: Boolean
) {
    val pulseComposition by rememberLottieComposition(
        LottieCompositionSpec.RawRes(R.raw.vpn_pulse)
    )

    // Each change of isRunning waits 100ms and then moves this value over 1000ms from wherever the
    // previous transition left it.
    val pulseAlpha by animateFloatAsState(
        targetValue = if (isRunning) 1f else 0f,
        animationSpec = tween(
            durationMillis = 1000,
            delayMillis = 100,
        ),
        label = "pulse_visibility",
    )

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        if (pulseAlpha > 0) {
            LottieAnimation(
                composition = pulseComposition,
                modifier = Modifier
                    .scale(pulseAlpha)
                    .alpha(pulseAlpha),
                iterations = Int.MAX_VALUE,
            )
        }
    }
}
