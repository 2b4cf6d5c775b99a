/*
 * Paints a full-size accent-colored background with a sunbeam image across the top. Overlays
 * stacked over the image soften it. A 400 dp band fades it into the accent color at every edge,
 * and a 120 dp white haze sits lower down. Box draws later children over earlier ones, so the
 * image must come first for the overlays to cover it.
 */
package com.telmevik.lagomvpn.uikit.custom_widgets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.resources.R

@Composable
fun GradientBackground(
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(appColors.bgAccent)
    ) {
        // FillWidth scales the image to the box width and keeps its aspect ratio. The offset then
        // moves it 10 dp down, leaving an accent strip above it.
        Image(
            painter = painterResource(id = R.drawable.ic_sunbeam),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .offset(y = 10.dp)
                .align(Alignment.TopCenter),
            contentScale = ContentScale.FillWidth
        )

        // Six colors with no explicit stops are spread evenly at fifths: opaque, then 60% at 0.2,
        // clear from 0.4 to 0.6, 60% at 0.8 and opaque at 1. Over 400 dp the clear middle runs
        // from 160 to 240 dp. The horizontal pass does the same across the width, so only the
        // center stays fully visible.
        Box(
            Modifier
                .fillMaxWidth()
                .height(400.dp)
                .align(Alignment.TopCenter)
                .background(
                    brush = Brush.verticalGradient(
                        listOf(
                            appColors.bgAccent.copy(alpha = 1f),
                            appColors.bgAccent.copy(alpha = .6f),
                            Color.Transparent,
                            Color.Transparent,
                            appColors.bgAccent.copy(alpha = .6f),
                            appColors.bgAccent.copy(alpha = 1f))
                    )
                )
                .background(
                    brush = Brush.horizontalGradient(
                        listOf(
                            appColors.bgAccent.copy(alpha = 1f),
                            appColors.bgAccent.copy(alpha = .6f),
                            Color.Transparent,
                            Color.Transparent,
                            appColors.bgAccent.copy(alpha = .6f),
                            appColors.bgAccent.copy(alpha = 1f))
                    )
                )
        )

        // The offset is applied after alignment, so the band covers 80 to 200 dp from the top,
        // going from clear to 70% white.
        Box(
            Modifier
                .fillMaxWidth()
                .height(120.dp)
                .align(Alignment.TopCenter)
                .offset(y = 80.dp)
                .background(
                    brush = Brush.verticalGradient(
                        listOf(
                            Color.Transparent,
                            Color.White.copy(alpha = .7f))
                    )
                )
        )
    }
}
