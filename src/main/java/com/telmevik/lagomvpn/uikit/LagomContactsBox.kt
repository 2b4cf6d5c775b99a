/*
 * Lays out one tappable contact row from a drawable resource and a label, taking the radius,
 * spacing, colours and text style from the theme.
 */
package com.telmevik.lagomvpn.uikit

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Medium

/**
 * Contact tile: the contact's own icon, untinted, and its label; the whole tile is the tap target.
 */
@Composable
fun LagomContactsBox(
    @DrawableRes iconRes: Int,
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Order matters: clip comes first so the background and the click ripple follow the rounded
    // corners, and padding comes after clickable so the padded area is tappable too.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(AppRadius.radius06))
            .background(appColors.bgOpaque)
            .clickable(onClick = onClick)
            .padding(AppSpacing.spacing06),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Image rather than Icon keeps the drawable's own colours, and the size is fixed at 24dp
        // whatever the drawable's intrinsic size.
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
        )
        // The label is kept to one line and cut with an ellipsis, so a long label never makes the
        // tile taller.
        Text(
            text = text,
            color = appColors.textPrimary,
            style = text14Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
