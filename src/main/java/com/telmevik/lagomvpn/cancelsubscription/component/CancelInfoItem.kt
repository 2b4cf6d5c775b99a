/*
 * Draws one tinted, rounded row with a fixed icon slot beside a title and an optional secondary
 * description. The isFirst and isLast flags change only the corner shape, so that several items
 * stacked in a column read as one grouped card. The preview stacks a first item and a last item
 * inside AppTheme to show both corner variants.
 */
package com.telmevik.lagomvpn.cancelsubscription.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular

@Composable
fun CancelInfoItem(
    modifier: Modifier = Modifier,
    icon: @Composable () -> Unit,
    title: String,
    description: String? = null,
    isFirst: Boolean = false,
    isLast: Boolean = false
) {
    // isFirst is checked before isLast, so an item with both flags set gets radius06 only on its
    // top corners. Items with neither flag use radius03 on all four corners.
    val shape = when {
        isFirst -> {
            RoundedCornerShape(
                topStart = AppRadius.radius06,
                topEnd = AppRadius.radius06,
                bottomStart = AppRadius.radius03,
                bottomEnd = AppRadius.radius03
            )
        }

        isLast -> {
            RoundedCornerShape(
                topStart = AppRadius.radius03,
                topEnd = AppRadius.radius03,
                bottomStart = AppRadius.radius06,
                bottomEnd = AppRadius.radius06
            )
        }

        else -> {
            RoundedCornerShape(AppRadius.radius03)
        }
    }

    // Clipping before background keeps the tint inside the rounded shape. Padding comes after
    // background, so the padded area is tinted too.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(appColors.bgDivider)
            .padding(horizontal = AppSpacing.spacing04, vertical = AppSpacing.spacing06),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing06),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 40dp box centres icons of any size and keeps the text column starting at the
        // same x position in every item.
        Box(
            modifier = Modifier.size(40.dp),
            contentAlignment = Alignment.Center
        ) {
            icon()
        }

        // weight(1f) gives the text column all the width left after the icon and the spacing, so
        // long titles wrap instead of pushing the row wider.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing02),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                style = text15Regular,
                color = appColors.textPrimary
            )

            // isNullOrBlank also hides whitespace-only descriptions. The smart cast lets Text
            // receive description as a non-null String.
            if (!description.isNullOrBlank()) {
                Text(
                    text = description,
                    style = text15Regular,
                    color = appColors.textSecondary
                )
            }
        }
    }
}

@Composable
@PreviewLightDark
fun CancelInfoItemPreview() {
    AppTheme {
        // The spacing04 gap separates the two preview items so their differing corner radii stay
        // visible.
        Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing04)) {
            CancelInfoItem(
                isFirst = true,
                icon = { Box(modifier = Modifier.size(24.dp).background(appColors.textPrimary, CircleShape)) },
                title = "Protection Downgraded",
                description = "Grace period ends"
            )

            CancelInfoItem(
                isLast = true,
                icon = { Box(modifier = Modifier.size(24.dp).background(appColors.textPrimary, CircleShape)) },
                title = "Beta features removed",
                description = "Beta access revoked"
            )
        }
    }
}
