/*
 * Draws a 15dp signal icon of three rising bars, choosing how many are filled and their colour
 * from a ping value, so a lower ping fills more bars. Each bar's position and height come from the
 * file-level bars list of (x, y, height) triples in dp, and all three end on the same bottom edge:
 * 8.5 + 3.75, 6 + 6.25 and 3.5 + 8.75 all give 12.25dp.
 */
package com.telmevik.lagomvpn.main.common

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.theme.app.appColors

@Composable
fun PingIndicator(
    modifier: Modifier = Modifier,
    ping: Int,
    enabled: Boolean = true,
) {
    // Bars fill from the left in list order: 75 or less gives 3, 76 through 100 gives 2 and above
    // 100 gives 1, so zero or negative values also give 3.
    val filledBars = when {
        ping <= 75 -> 3
        ping > 100 -> 1
        else -> 2 // mid range
    }

    // The enabled check comes first, so a disabled indicator paints filled and empty bars in the
    // same colour and shows no count.
    val filledColor = if (!enabled) appColors.textDisable else if (ping <= 100) {
        appColors.bgSuccess
    } else {
        appColors.textSecondary
    }
    val emptyColor = appColors.textDisable

    Canvas(
        modifier = modifier
            .size(15.dp)
    ) {
        val barWidth = 2.5.dp.toPx()
        val radius = 0.63.dp.toPx()
        val radiusCornerSize = CornerRadius(x = radius)

        // Per-bar dp values are converted to pixels at draw time, while the 2.5dp width and the
        // rounded corners are shared by every bar.
        bars.forEachIndexed { index, bar ->
            drawRoundRect(
                color = if (index < filledBars) filledColor else emptyColor,
                topLeft = Offset(
                    x = bar.first.dp.toPx(),
                    y = bar.second.dp.toPx()
                ),
                size = Size(
                    width = barWidth,
                    height = bar.third.dp.toPx()
                ),
                cornerRadius = radiusCornerSize
            )
        }
    }
}


/**
 * Storing list of segments like this-
 *  Triple(x, y, height)  <- distance from top, height
 */
private val bars = listOf(
    Triple(2f, 8.5f, 3.75f),
    Triple(5.5f, 6f, 6.25f),
    Triple(9f, 3.5f, 8.75f)
)


@Composable
private fun PingIndicatorPreview() {
    Row(
        modifier = Modifier.padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        // One value per bucket: 120 fills one bar in the secondary colour, and 90 and 50 fill two
        // and three bars in the success colour.
        PingIndicator(ping = 120)
        PingIndicator(ping = 90)
        PingIndicator(ping = 50)
    }
}
