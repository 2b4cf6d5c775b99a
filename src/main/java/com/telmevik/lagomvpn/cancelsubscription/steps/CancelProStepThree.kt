/*
 * Renders one screen of the subscription-cancellation flow that offers a discounted price, in two
 * variants chosen only by discountPercent. The public composable derives a title, a price-tag
 * string and a discounted price from that one flag. It then lays out a header (badge and title),
 * two info cards built by the private StepThreeInfoCard, and a centered caption. StepThreeInfoCard
 * takes its leading content as a composable lambda, so one card can show an icon and the other a
 * badge. Two previews render the default variant and the 50-percent variant inside AppTheme.
 */
package com.telmevik.lagomvpn.cancelsubscription.steps

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.LagomTextBadge
import com.telmevik.lagomvpn.uikit.LagomTextBadgeSize
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.getAppColors
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular
import com.telmevik.lagomvpn.uikit.theme.app.text16Medium
import com.telmevik.lagomvpn.uikit.theme.app.text24Medium
import com.telmevik.resources.R

@Composable
fun CancelProStepThreeContent(
    renewalDate: String = "",
    discountPercent: Int = 30,
) {
    // Only exactly 50 selects the step5 resources and price; any other value, such as the default
    // 30 or 40, falls back to the step4 variant.
    val isStepFour = discountPercent == 50
    val titleResId = if (isStepFour) {
        R.string.cancelsub_step5_title
    } else {
        R.string.cancelsub_step4_title
    }
    val priceTagResId = if (isStepFour) {
        R.string.cancelsub_step5_offer_row_price_tag
    } else {
        R.string.cancelsub_step4_offer_row_price_tag
    }
    // Discounted amount shown in the price card subtitle: 50 gives "99 ₽", anything else gives
    // "139 ₽". It is always paired with the fixed "199 ₽" passed below.
    val discountPrice = if (isStepFour) "99 ₽" else "139 ₽"

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header block; its bottom padding (spacing09) is larger than its top padding (spacing06),
        // which separates the title from the cards that follow.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppSpacing.spacing06)
                .padding(top = AppSpacing.spacing06, bottom = AppSpacing.spacing09),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
            horizontalAlignment = Alignment.Start,
        ) {
            LagomTextBadge(
                text = stringResource(R.string.cancelsub_step4_step5_tag),
                leadingIcon = painterResource(R.drawable.ic_heart_outline_16),
                size = LagomTextBadgeSize.S,
                containerColor = getAppColors().bgOpaque,
                contentColor = getAppColors().textSecondary,
                iconTint = getAppColors().textSecondary,
            )
            Text(
                text = stringResource(titleResId),
                modifier = Modifier.fillMaxWidth(),
                color = getAppColors().textPrimary,
                style = text24Medium,
            )
        }

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing05),
            horizontalAlignment = Alignment.Start,
        ) {
            // renewalDate is formatted into the subtitle exactly as given. With the default empty
            // string, the placeholder is filled with nothing.
            StepThreeInfoCard(
                title = stringResource(R.string.cancelsub_step4_step5_offer_row_date_title),
                subtitle = stringResource(
                    R.string.cancelsub_step4_step5_offer_row_date_subtitle,
                    renewalDate,
                ),
                leading = {
                    Icon(
                        painter = painterResource(R.drawable.ic_heart_outline_16),
                        contentDescription = null,
                    )
                },
            )
            // The literal 1 is the format argument for the price title. The subtitle receives the
            // discounted price first and "199 ₽" second, so the resource's placeholders must
            // expect them in that order.
            StepThreeInfoCard(
                title = stringResource(
                    R.string.cancelsub_step4_step5_offer_row_price_title,
                    1,
                ),
                subtitle = stringResource(
                    R.string.cancelsub_step4_step5_offer_row_price_subtitle,
                    discountPrice,
                    "199 ₽",
                ),
                leading = {
                    LagomTextBadge(
                        text = stringResource(priceTagResId),
                        leadingIcon = painterResource(R.drawable.ic_heart_outline_16),
                        size = LagomTextBadgeSize.S,
                        containerColor = getAppColors().textPrimary,
                        contentColor = getAppColors().bgPrimary,
                        iconTint = getAppColors().bgPrimary,
                    )
                },
            )
        }

        Text(
            text = stringResource(R.string.cancelsub_step4_step5_caption),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppSpacing.spacing06),
            color = getAppColors().textSecondary,
            textAlign = TextAlign.Center,
            style = text15Regular,
        )
    }
}

@Composable
private fun StepThreeInfoCard(
    title: String,
    subtitle: String,
    leading: @Composable () -> Unit,
) {
    // The modifier order matters. clip comes before background so the fill follows the rounded
    // corners, and padding comes after background so the inset space stays inside the filled card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppRadius.radius06))
            .background(getAppColors().bgOpaque)
            .padding(AppSpacing.spacing06),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The leading content sits above the title; the title's 12dp top padding is the only gap
        // between them.
        leading()
        Text(
            text = title,
            modifier = Modifier.padding(top = 12.dp, bottom = 4.dp),
            color = getAppColors().textPrimary,
            style = text15Regular,
        )
        Text(
            text = subtitle,
            color = getAppColors().textSecondary,
            style = text16Medium,
        )
    }
}

@Preview
@Composable
fun CancelProStepThreeContentPreview() {
    AppTheme {
        // Uses the defaults: an empty renewal date and 30 percent, which shows the step4 variant.
        CancelProStepThreeContent()
    }
}

@Preview
@Composable
fun CancelProStepFourDiscountContentPreview() {
    AppTheme {
        // Passing 50 takes the isStepFour branch, so this preview shows the step5 title, tag and
        // "99 ₽".
        CancelProStepThreeContent(discountPercent = 50)
    }
}
