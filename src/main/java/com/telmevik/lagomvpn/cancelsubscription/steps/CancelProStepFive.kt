/*
 * Draws the final step of the cancel-subscription flow as a stateless composable. A centred block
 * shows a PRO badge, a title, a subtitle that includes the renewal date, and a thanks line; a
 * caption and one full-width button sit at the bottom. The caller supplies the button label and
 * click handler, so this code holds no state and does not decide what the button does. A preview
 * renders the screen inside AppTheme with sample values.
 */
package com.telmevik.lagomvpn.cancelsubscription.steps

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.modifiers.purpleGradientBackground
import com.telmevik.lagomvpn.uikit.modifiers.purpleGradientBorder
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular
import com.telmevik.lagomvpn.uikit.theme.app.text18Medium
import com.telmevik.lagomvpn.uikit.theme.app.text24Medium
import com.telmevik.resources.R

/**
 * The button label comes from the caller rather than a string resource, and onKeepProClick is
 * handed straight to the button as the screen's only callback. renewalDate is used only as the
 * subtitle's format argument.
 */
@Composable
fun CancelProStepFiveContent(
    primaryButtonText: String,
    onKeepProClick: () -> Unit,
    renewalDate: String = "",
) {
    // Because the first child has weight(1f), the bottom column is measured at its natural height
    // first and the centred block receives the remaining space. This keeps the button at the
    // bottom however long the texts are.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Vertically centre title + body within all available space
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(horizontal = AppSpacing.spacing06),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Fixed 68 by 40 dp pill. CircleShape rounds corners by half the shorter side, so a
            // non-square box becomes a capsule with fully round ends.
            Box(
                modifier = Modifier
                    .size(68.dp, 40.dp)
                    .purpleGradientBackground(CircleShape)
                    .purpleGradientBorder(2.dp, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // Centred both by the Box's contentAlignment and by TextAlign, so the label stays
                // in the middle of the pill.
                Text(text = "PRO", style = text24Medium, color = appColors.textPrimary, textAlign = TextAlign.Center)
            }

            // Each text in this block gets its own top padding of spacing05 instead of the column
            // using spacedBy, so the gap also sits above the first text, under the badge.
            Text(
                text = stringResource(R.string.cancelsub_step7_title),
                style = text18Medium,
                color = appColors.textPrimary,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = AppSpacing.spacing05),
            )

            // stringResource formats the string with renewalDate, so this resource needs one
            // placeholder to receive it.
            Text(
                text = stringResource(R.string.cancelsub_step7_subtitle, renewalDate),
                style = text15Regular,
                color = appColors.textSecondary,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = AppSpacing.spacing05),
            )

            Text(
                text = stringResource(R.string.cancelsub_step7_thanks),
                style = text15Regular,
                color = appColors.textSecondary,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = AppSpacing.spacing05),
            )
        }

        // Action area — caption + button always pinned to the bottom
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(bottom = AppSpacing.spacing03),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing05),
        ) {
            // Separated from the button by the parent's spacedBy(spacing05).
            Text(
                text = stringResource(R.string.cancelsub_step7_caption),
                style = text15Regular,
                color = appColors.textSecondary,
                textAlign = TextAlign.Center,
            )
            // This bottom padding adds to the column's own spacing03 bottom padding, so the button
            // sits two spacing03 steps above the navigation bar inset.
            LagomButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = AppSpacing.spacing03),
                text = primaryButtonText,
                color = appColors.bgAccent,
                onClick = onKeepProClick,
            )
        }
    }
}

/**
 * The fixed dark background is shown only in the preview tool, not in the app.
 */
@Preview(showBackground = true, backgroundColor = 0xFF050505)
@Composable
fun CancelProStepFiveContentPreview() {
    AppTheme {
        Column {
            // The outer Column gives fillMaxSize a parent to fill, so the weighted centre block
            // and the bottom-pinned actions lay out as on a device.
            CancelProStepFiveContent(
                primaryButtonText = "Manage Subscription",
                onKeepProClick = {},
                renewalDate = "May 15, 2026",
            )
        }
    }
}
