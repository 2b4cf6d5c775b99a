/*
 * Renders a tappable settings row with a gradient "PRO" pill beside a text column, whose content
 * depends on two subscription flags. Cancellation outranks isPro. A cancelled subscription shows
 * the cancelled title, a subtitle with the date and an accent resume line. Pro alone shows the pro
 * title and a renewal-date line, and neither flag shows only the non-pro title. The composable
 * holds no state: each recomposition rebuilds the row from its parameters, and a tap anywhere on
 * the row calls onClick.
 */
package com.telmevik.lagomvpn.settings.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.modifiers.purpleGradientBackground
import com.telmevik.lagomvpn.uikit.modifiers.purpleGradientBorder
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text10Medium
import com.telmevik.lagomvpn.uikit.theme.app.text15Medium
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular
import com.telmevik.resources.R

@Composable
@Suppress("LongMethod")
fun SettingsProBage(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    isPro: Boolean,
    isPaidProCancelled: Boolean,
    renewalDate: String,
) {
    // The colour is read during composition and captured as a plain value, because the drawBehind
    // lambda below runs in the draw phase.
    val dividerColor = appColors.bgDivider
    // clickable comes before padding, so the top padding is part of the tappable area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(top = AppSpacing.spacing05),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing05),
        verticalAlignment = Alignment.Top,
    ) {
        // Background and border cover the pill's full bounds, and the two padding calls add up
        // inside them. The text sits 7dp from the pill's sides (2 + 5) and 5dp from its top and
        // bottom (2 + 3).
        Text(
            modifier = Modifier
                .wrapContentSize()
                .purpleGradientBackground(
                    shape = CircleShape,
                )
                .purpleGradientBorder(
                    borderWidth = 1.5.dp,
                    shape = CircleShape,
                )
                .padding(2.dp)
                .padding(horizontal = 5.dp, vertical = 3.dp),
            text = "PRO",
            color = appColors.textPrimary,
            style = text10Medium,
        )
        // drawBehind comes before the bottom padding, so its size includes that padding and the
        // divider falls below the spacing, not directly under the last text.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                // Divider line along the bottom edge
                .drawBehind {
                    // The line runs along y = size.height from the left edge to the right, and its
                    // 1dp stroke is converted to pixels for the current density.
                    drawLine(
                        color = dividerColor,
                        start = Offset(0f, size.height),
                        end = Offset(size.width, size.height),
                        strokeWidth = 1.dp.toPx(),
                    )
                }
                .padding(bottom = AppSpacing.spacing07),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing01),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(
                    when {
                        // This branch is checked before isPro, so isPro = true with
                        // isPaidProCancelled = true (as in the preview) shows the cancelled title.
                        isPaidProCancelled -> R.string.settings_pro_canceled_subscription_title
                        isPro -> R.string.settings_pro_title_true
                        else -> R.string.settings_pro_title_false
                    },
                ),
                color = appColors.textPrimary,
                style = text15Regular,
            )
            // renewalDate is only used as a format argument here. When both flags are false, it is
            // ignored.
            if (isPaidProCancelled || isPro) {
                Text(
                    text = if (isPaidProCancelled) {
                        stringResource(
                            R.string.settings_pro_canceled_subscription_subtitle,
                            renewalDate,
                        )
                    } else {
                        stringResource(R.string.profile_pro_renewal_date, renewalDate)
                    },
                    color = appColors.textSecondary,
                    style = text15Regular,
                )
            }
            // The resume text has no click handler of its own, so tapping it triggers the row's
            // onClick like any other part of the row.
            if (isPaidProCancelled) {
                Text(
                    modifier = Modifier
                        .padding(top = AppSpacing.spacing02),
                    text = stringResource(R.string.settings_pro_resume),
                    color = appColors.textAccent,
                    style = text15Medium,
                )
            }
        }
    }
}

@Preview
@Composable
private fun SettingsProBagePreview() {
    AppTheme {
        // Both flags are true, so the preview shows the cancelled branch for all three text lines.
        SettingsProBage(
            isPro = true,
            isPaidProCancelled = true,
            renewalDate = "25.03.2025",
            onClick = {},
        )
    }
}
