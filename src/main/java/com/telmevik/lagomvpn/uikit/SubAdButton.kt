/*
 * Draws a full-width card, 75dp tall, for TV screens, with a title, a description below it and a
 * right-pointing arrow, and calls the caller's callback on click. The isSelected flag picks the
 * look: a purple gradient fill with a 2dp gradient border when true, or a translucent proSolid
 * fill with a 1dp border when false. Focus is read from the same interaction source that the click
 * handler uses. While the card has focus, a light overlay is drawn over it. A private preview
 * shows both looks stacked on one screen.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text

import com.telmevik.lagomvpn.uikit.modifiers.purpleGradientBorder
import com.telmevik.lagomvpn.uikit.modifiers.purpleLinearGradient
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text16Medium
import com.telmevik.resources.R

/**
 * Selection is held by the caller and passed in, so the card only shows it; the only state the
 * card keeps itself is focus.
 */
@Composable
fun SubAdButton(
    modifier: Modifier = Modifier,
    title: String,
    description: String,
    isSelected: Boolean = false,
    onClick: () -> Unit
) {
    // The same shape goes to clip and to both border calls, so the fill and the border share the
    // same rounded corners.
    val shape = RoundedCornerShape(AppRadius.radius06)
    // The remembered source is handed to clickable below; that is how focus events reach
    // collectIsFocusedAsState, and a separate source would leave isFocused always false.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()

    // Modifier order matters here: clip comes before the fills so they are rounded, and padding
    // comes last, so the focus overlay covers the whole card while text and arrow are inset.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(75.dp)
            .clip(shape)
            .then(
                if (isSelected) Modifier
                    .purpleLinearGradient()
                    .purpleGradientBorder(2.dp, shape)
                else Modifier.background(
                    appColors.proSolid.copy(
                        alpha = 0.3f
                    )
                )
            )
            .then(
                if (!isSelected) Modifier.purpleGradientBorder(
                    1.dp, shape
                ) else Modifier
            )
            .then(
                // Lighten the button while it has focus
                if (isFocused) {
                    // The overlay is drawn after the content, so it lightens the text and arrow as
                    // well as the background; with Plus the white is added to each colour channel,
                    // so for example a channel at 0.40 ends near 0.55, and values stop at 1.0.
                    Modifier.drawWithContent {
                        drawContent()
                        drawRect(
                            color = Color.White.copy(alpha = 0.15f),
                            blendMode = BlendMode.Plus
                        )
                    }
                } else Modifier
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { onClick() }
            )
            .padding(AppRadius.radius06),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the text column all width the arrow row does not use, so long text takes
        // up less room before the arrow is squeezed.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                style = text16Medium,
                color = appColors.textPrimary
            )

            Text(
                modifier = Modifier.padding(top = 5.dp),
                text = description,
                style = text14Regular,
                color = appColors.textSecondary,
            )
        }

        // The minimum width of 32dp plus 8dp start padding keeps room for the arrow even when the
        // text fills the row.
        Row(
            modifier = Modifier
                .widthIn(min = 32.dp)
                .padding(start = 8.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            val arrow = ImageVector.vectorResource(R.drawable.ic_arrow_right)
            // The tint is fixed white, so the arrow does not follow the theme's text colours.
            Icon(
                imageVector = arrow,
                contentDescription = "",
                tint = Color.White,
                modifier = Modifier.padding(end = AppSpacing.spacing03)
            )
        }
    }
}

/**
 * Renders an unselected card above a selected one at 300dp width, so both looks can be compared
 * side by side.
 */
@Preview(widthDp = 300, showSystemUi = true)
@Composable
private fun SubAdButtonPreview() {
    AppTheme {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SubAdButton(
                title = "Get lifetime access",
                description = "Pay once, play forever!",
                isSelected = false,
                onClick = {}
            )

            Spacer(modifier = Modifier.size(20.dp))

            SubAdButton(
                title = "Get lifetime access",
                description = "Pay once, play forever!",
                isSelected = true,
                onClick = {}
            )
        }

    }
}
