/*
 * Draws one tappable reason row, with text at the start and a radio indicator at the end. The
 * caller owns selection: it passes selected and updates it in onClick. The row only shows that
 * state through its background color and the radio.
 */
package com.telmevik.lagomvpn.cancelsubscription.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import com.telmevik.lagomvpn.uikit.custom_widgets.CustomRadioButton
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular

@Composable
fun ReasonItem(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val color = if (selected) Color(0xFF2A2A2E) else Color(0xFF18181B)

    // Clip comes before background and clickable, so the fill and the ripple keep the rounded
    // corners. Padding comes last, so it sits inside the tappable area.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(AppRadius.radius06))
            .background(color = color)
            .clickable(onClick = onClick)
            .padding(AppSpacing.spacing06),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight with fill = false caps long text at the space left beside the radio and
        // ellipsizes it on one line, while short text keeps its own width.
        Text(
            modifier = Modifier.weight(1f, fill = false),
            text = text,
            style = text15Regular,
            color = appColors.textPrimary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        CustomRadioButton(
            selected = selected
        )
    }
}
