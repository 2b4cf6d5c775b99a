/*
 * Draws a pill-shaped button with one text label on a solid proSolid fill, outlined by a 1 dp
 * purple gradient border, that runs onClick when tapped. The caller's modifier comes first in the
 * chain, so any size or position it sets wraps everything the button adds.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.modifiers.purpleGradientBorder
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text12MediumButton
import com.telmevik.lagomvpn.uikit.theme.colors.proSolid

@Composable
fun GradientButton(
    modifier: Modifier = Modifier,
    text: String,
    padding: PaddingValues = PaddingValues(
        horizontal = AppSpacing.spacing06,
        vertical = AppSpacing.spacing04
    ),
    onClick: () -> Unit
) {
    // A full radius rounds the corners completely, and the border below builds its own shape with
    // the same radius.
    val shape = RoundedCornerShape(AppRadius.radiusFull)

    // Clip comes before clickable and background so the ripple and the fill stay inside the pill,
    // and padding comes last so it only insets the label from the border.
    Box(
        modifier = modifier
            .clip(shape)
            .clickable { onClick() }
            .background(color = proSolid)
            .purpleGradientBorder(
                borderWidth = 1.dp,
                shape = RoundedCornerShape(AppRadius.radiusFull)
            )
            .padding(padding),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = text,
            color = appColors.textPrimary,
            style = text12MediumButton
        )
    }
}

/**
 * Shows the button with its default padding and a click handler that does nothing.
 */
@Preview
@Composable
private fun GradientButtonPreview() {
    GradientButton(
        text = "Preview Text",
        onClick = {}
    )
}
