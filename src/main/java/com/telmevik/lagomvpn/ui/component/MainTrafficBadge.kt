/*
 * Draws the main screen's traffic card and the billing entries under it. The card is one clickable
 * row that reports remaining traffic against the monthly amount, with an optional FREE badge. It
 * also shows the end-date line, but only when the warning flag is set and a date is given. Below
 * the card, in spacing03 steps, come the get-PRO button and at most one renewal entry, both
 * reporting to onBillingClick.
 */
package com.telmevik.lagomvpn.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import com.telmevik.lagomvpn.extensions.toDdMmYyyy
import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.LagomPaymentRenewalEntryPoint
import com.telmevik.lagomvpn.uikit.LagomTextBadge
import com.telmevik.lagomvpn.uikit.LagomTextBadgeSize
import com.telmevik.lagomvpn.uikit.PaymentRenewalEntryPointVariant
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text12Medium
import com.telmevik.lagomvpn.uikit.theme.app.text15Medium
import com.telmevik.resources.R
import java.util.Locale

/**
 * The main screen's traffic card: traffic left of the monthly amount, the date PRO ends when it
 * will not renew; below it an optional get-PRO button and the payment-renewal or grace-period entry (the
 * grace period wins when both are set).
 */
@Composable
fun MainTrafficBadge(
    showBillingButton: Boolean,
    modifier: Modifier = Modifier,
    allTrafficGB: Int,
    remainTrafficGB: Double,
    expiresOn: String? = null,
    showExpiredWarning: Boolean = false,
    showFreeBadge: Boolean = false,
    showPaymentRenewalEntry: Boolean = false,
    showGracePeriodEntry: Boolean = false,
    onTrafficClick: () -> Unit = {},
    onBillingClick: () -> Unit = {},
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing03)) {
        // Clip comes before background and clickable, so both the fill and the press indication
        // keep the rounded corners. Padding comes last, so the inner spacing is part of the tap
        // area.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(AppRadius.radius06))
                .background(appColors.bgOpaque)
                .clickable(onClick = onTrafficClick)
                .padding(AppSpacing.spacing05),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The text column takes the row's remaining width through weight.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = stringResource(R.string.free_traffic_remaining),
                        color = appColors.textSecondary,
                        style = text12Medium,
                    )
                    if (showFreeBadge) {
                        LagomTextBadge(
                            text = "FREE",
                            modifier = Modifier.padding(start = AppSpacing.spacing02),
                            size = LagomTextBadgeSize.S,
                        )
                    }
                }
                // Locale.ROOT keeps a dot as the decimal separator on every device. Example: 12.34
                // GB left of 50 fills the two placeholders with "12.3" and 50.
                Text(
                    text = stringResource(
                        R.string.traffic_of_gb,
                        String.format(Locale.ROOT, "%.1f", remainTrafficGB),
                        allTrafficGB,
                    ),
                    color = appColors.textPrimary,
                    style = text15Medium,
                )
                // A null expiresOn skips the conversion, and the line shows only with the warning
                // flag and a date.
                val endDate = expiresOn?.toDdMmYyyy()
                if (showExpiredWarning && endDate != null) {
                    Text(
                        text = stringResource(R.string.settings_pro_canceled_subscription_subtitle, endDate),
                        color = appColors.textSecondary,
                        style = text12Medium,
                    )
                }
            }
        }
        // The button does not depend on the renewal flags, so it can appear together with a
        // renewal entry.
        if (showBillingButton) {
            LagomButton(text = stringResource(R.string.button_get_pro), onClick = onBillingClick)
        }
        // Example: both flags true give the GracePeriod variant, only showPaymentRenewalEntry
        // gives PaymentRenewal, and neither flag shows no entry.
        if (showPaymentRenewalEntry || showGracePeriodEntry) {
            LagomPaymentRenewalEntryPoint(
                onClick = onBillingClick,
                variant = if (showGracePeriodEntry) {
                    PaymentRenewalEntryPointVariant.GracePeriod
                } else {
                    PaymentRenewalEntryPointVariant.PaymentRenewal
                },
            )
        }
    }
}
