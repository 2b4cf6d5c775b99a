/*
 * Draws a selectable billing period option as a Compose card, in a wide row form (BillingItem) and
 * a compact stacked form (BillingSquareItem). Both are stateless: the caller owns which option is
 * selected, passes it in as isSelected and gets taps back through onClick. Selection shows as an
 * animated 2dp border colour plus the radio button state. Both hide the second price line when it
 * is blank. The preview renders an annual option, selected, on a black background.
 */
package com.telmevik.lagomvpn.billing.components

import androidx.annotation.StringRes
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.billing.R
import com.telmevik.lagomvpn.uikit.custom_widgets.CustomRadioButton
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text12Medium
import com.telmevik.lagomvpn.uikit.theme.app.text14Medium
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text16Medium

@Composable
fun BillingItem(
    modifier: Modifier = Modifier,

    @StringRes
    periodTitle: Int,

    primaryPriceText: String,
    secondaryPriceText: String,

    isSelected: Boolean,

    onClick: () -> Unit,
) {
    // One shape is shared by clip, border and Surface, so the ripple, the outline and the
    // background all follow the same rounded corners.
    val shape: CornerBasedShape = RoundedCornerShape(AppRadius.radius06)

    // The border stays in the modifier chain in both states and only its colour changes. Toggling
    // isSelected therefore fades between strokePrimary and transparent instead of popping the
    // outline in.
    val strokeColor by animateColorAsState(
        targetValue = if (isSelected) {
            appColors.strokePrimary
        } else {
            Color.Transparent
        }
    )

    // The caller's modifier comes first, then full width and a 76dp minimum height. Clip runs
    // before clickable so the ripple is cut to the rounded shape, and the border is drawn over
    // that clipped area.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 76.dp)
            .clip(
                shape = shape,
            )
            .clickable(
                onClick = onClick,
            )
            .border(
                width = 2.dp,
                color = strokeColor,
                shape = shape,
            ),
        shape = shape,
        color = appColors.bgOpaque,
        contentColor = Color.White,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = AppSpacing.spacing05,
                    vertical = AppSpacing.spacing03,
                ),
            horizontalArrangement = Arrangement.spacedBy(
                space = AppSpacing.spacing04,
            ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the title only the width left after the price column and the radio
            // button are measured. With one line and an ellipsis, a long localized title shortens
            // itself instead of pushing the prices out of the row.
            Text(
                modifier = Modifier.weight(1f),
                text = stringResource(periodTitle),
                style = text16Medium,
                color = appColors.textPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            Column(
                horizontalAlignment = Alignment.End,
            ) {
                Text(
                    text = primaryPriceText,
                    style = text14Regular,
                    color = appColors.textPrimary,
                )

                // isNotBlank treats both "" and " " as absent, so a plan with no per-month price
                // shows a single-line price column rather than an empty second line.
                if (secondaryPriceText.isNotBlank()) {
                    Text(
                        text = secondaryPriceText,
                        style = text14Regular,
                        color = appColors.textSecondary,
                    )
                }
            }

            // The radio button only mirrors isSelected; the selection change itself comes from the
            // card's onClick.
            CustomRadioButton(
                selected = isSelected,
                checkedColor = appColors.bgAccent,
            )
        }
    }
}

/**
 * Compact variant: unlike BillingItem it does not fill the width itself, so its width comes from
 * the caller's modifier, for example a weight in a row of several cards. Its selected border uses
 * bgDivider and its minimum height is 74dp.
 */
@Composable
fun BillingSquareItem(
    modifier: Modifier = Modifier,

    @StringRes
    periodTitle: Int,

    primaryPriceText: String,
    secondaryPriceText: String,

    isSelected: Boolean,

    onClick: () -> Unit,
) {
    val shape: CornerBasedShape = RoundedCornerShape(AppRadius.radius06)

    val strokeColor by animateColorAsState(
        targetValue = if (isSelected) {
            appColors.bgDivider
        } else {
            Color.Transparent
        }
    )

    Surface(
        modifier = modifier
            .heightIn(min = 74.dp)
            .clip(
                shape = shape,
            )
            .clickable(
                onClick = onClick,
            )
            .border(
                width = 2.dp,
                color = strokeColor,
                shape = shape,
            ),
        shape = shape,
        color = appColors.bgOpaque,
        contentColor = Color.White,
    ) {
        // Padding is applied on all sides, with 8dp between the header row and the price block.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    all = AppSpacing.spacing05,
                ),
            verticalArrangement = Arrangement.spacedBy(
                space = 8.dp,
            ),
            horizontalAlignment = Alignment.Start,
        ) {
            // SpaceBetween together with the weighted title keeps the radio button at the trailing
            // edge however short the title is.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    modifier = Modifier.weight(1f),
                    text = stringResource(periodTitle),
                    style = text12Medium,
                    color = appColors.textSecondary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )

                CustomRadioButton(
                    selected = isSelected,
                    checkedColor = appColors.bgAccent,
                )
            }

            Column(
                verticalArrangement = Arrangement.spacedBy(
                    space = AppSpacing.spacing02,
                ),
                horizontalAlignment = Alignment.Start,
            ) {
                // Here both price lines get one line with an ellipsis, because a narrow square
                // card may not fit a long price string.
                Text(
                    text = primaryPriceText,
                    style = text14Medium,
                    color = appColors.textPrimary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )

                if (secondaryPriceText.isNotBlank()) {
                    Text(
                        text = secondaryPriceText,
                        style = text14Regular,
                        color = appColors.textSecondary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

/**
 * The black preview background stands in for a dark screen, since the card's content colour is
 * white.
 */
@Preview(
    backgroundColor = 0xFF000000,
    showBackground = true,
)
@Composable
private fun BillingItemPreview() {
    AppTheme {
        BillingItem(
            periodTitle = R.string.billing_period_annual_title,

            primaryPriceText = "$19.99",
            secondaryPriceText = "$1.67/mo",

            isSelected = true,

            onClick = {},
        )
    }
}
