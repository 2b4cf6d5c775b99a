/*
 * Draws a full-width row of equal, rounded bars, one per step, showing the bar whose 1-based
 * number equals currentStep in white and the rest in faint gray. Tapping a bar passes its step
 * number to onStepClick, and the caller must supply a new currentStep for the highlight to move.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A currentStep outside 1..totalSteps highlights no bar, and a totalSteps of zero or less draws an
 * empty row.
 */
@Composable
fun StepIndicator(
    currentStep: Int,
    totalSteps: Int,
    onStepClick: (Int) -> Unit,
    modifier: Modifier = Modifier,
    spacing: Dp = 8.dp,
    height: Dp = 4.dp,
    corner: Dp = 99.dp,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalAlignment = Alignment.Top
    ) {
        repeat(totalSteps) { index ->
            // Steps are numbered from 1
            val step = index + 1
            // weight(1f) shares the width left after the gaps evenly, e.g. 4 steps across 300dp
            // with 8dp spacing leave 276dp, so each bar is 69dp wide. Clipping before background
            // makes the fill and the click ripple follow the rounded shape.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(height)
                    .clip(RoundedCornerShape(corner))
                    .background(if (step == currentStep) Color.White else Color.Gray.copy(alpha = 0.3f))
                    .clickable { onStepClick(step) },
            )
        }
    }
}
