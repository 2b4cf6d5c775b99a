/*
 * Draws a 48 dp tall badge: a title with an optional small icon above a subtitle, with a wreath on
 * each side. The outer Row lays out the left wreath, the centered text column and the right
 * wreath, all centered vertically. The two wreaths use the same drawable and size, and the right
 * one is mirrored.
 */
package com.telmevik.lagomvpn.billing.experiments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.modifiers.flipHorizontally
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Medium
import com.telmevik.lagomvpn.uikit.theme.app.text16Medium
import com.telmevik.resources.R

/**
 * The titleIconTint default is a fixed colour, not one from appColors, so it stays the same in
 * light and dark themes. It is used only when titleIcon is given.
 */
@Composable
fun WreathItem(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    titleIcon: Painter? = null,
    titleIconTint: Color = Color(0xFFFFD400),
) {
    Row(
        modifier = modifier.height(48.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // requiredSize keeps the wreath at 37 by 48 dp even if the parent offers less room. The 48
        // dp matches the Row height, and the textPrimary tint makes the wreath follow the theme.
        Icon(
            painter = painterResource(R.drawable.ic_wreath),
            contentDescription = null,
            modifier = Modifier.requiredSize(37.dp, 48.dp),
            tint = appColors.textPrimary,
        )

        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Row(
                modifier = Modifier,
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = title,
                    color = appColors.textPrimary,
                    style = text16Medium,
                )
                // When titleIcon is null, no icon is emitted, so the 4 dp spacing is not added and
                // the title is centered alone.
                if (titleIcon != null) {
                    Icon(
                        modifier = Modifier.size(16.dp),
                        painter = titleIcon,
                        contentDescription = null,
                        tint = titleIconTint,
                    )
                }
            }

            Text(
                text = subtitle,
                color = appColors.textSecondary,
                style = text14Medium,
            )
        }

        // This wreath matches the left one in width, so the text column stays centered between the
        // two.
        Icon(
            // mirror for right wreath
            modifier = Modifier.requiredSize(37.dp, 48.dp).flipHorizontally(),
            painter = painterResource(R.drawable.ic_wreath),
            contentDescription = null,
            tint = appColors.textPrimary,
        )
    }
}

/**
 * The preview leaves out titleIcon, so it shows only the title-without-icon case.
 */
@PreviewLightDark
@Composable
private fun WreathItemPreview() = AppTheme {
    WreathItem(
        title = "Best Choice",
        subtitle = "LAST 19 DAYS",
    )
}
