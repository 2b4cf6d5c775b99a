/*
 * Shared summer-theme visuals for the raffle UI: one blue accent color, three gradient brushes
 * built from the same run of blue shades, and two decorative images. The brushes are top-level
 * values, so each is built once and shared by every caller.
 */
package com.telmevik.lagomvpn.promo.component

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource

import com.telmevik.resources.R

// Theme style color
val SummerBlue = Color(0xFF0B8EFF)

// Background gradients
val SummerHeroBrush = Brush.verticalGradient(
    listOf(
        Color(0xFF0B8EFF),
        Color(0xFF2C9DFF),
        Color(0xFF62B6FF),
        Color(0xFF8ECBFF),
        Color(0xFFBADFFF)
    )
)

/**
 * No start or end offsets are given, so this gradient runs diagonally across the drawn area, from
 * top-left to bottom-right.
 */
val SummerCardBrush = Brush.linearGradient(
    colors = listOf(SummerBlue, Color(0xFF62B6FF), Color(0xFFBADFFF))
)

// CTA gradient
val SummerCtaBrush = Brush.horizontalGradient(
    listOf(
        SummerBlue,
        Color(0xFF62B6FF),
        Color(0xFF8ECBFF)
    )
)

// Decorative
@Composable
fun SummerCoin(modifier: Modifier = Modifier) {
    // contentDescription is null, so accessibility services treat this image as decoration and
    // skip it, as they do the ticket below.
    Image(
        painter = painterResource(id = R.drawable.summer_coin),
        contentDescription = null,
        modifier = modifier
    )
}

@Composable
fun SummerTicket(modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(id = R.drawable.summer_ticket),
        contentDescription = null,
        modifier = modifier
    )
}
