/*
 * Shows one step of cancelling a subscription: a badge and a title, then a single-choice list of
 * nine localized reasons. Tapping a row records its index in state local to the composable, which
 * redraws that row as selected, and passes the reason's text to the caller. The caller gets only
 * the string, never the index, and cannot set or clear the selection from outside.
 */
package com.telmevik.lagomvpn.cancelsubscription.steps

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.telmevik.lagomvpn.cancelsubscription.component.ReasonItem
import com.telmevik.lagomvpn.uikit.LagomTextBadge
import com.telmevik.lagomvpn.uikit.LagomTextBadgeSize
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text24Medium
import com.telmevik.resources.R

/**
 * The callback receives the localized text of the chosen reason, so the value it gets depends on
 * the device language; the empty default lets the preview call this without arguments.
 */
@Composable
fun CancelProStepTwoContent(
    onReasonSelected: (reason: String) -> Unit = {}
) {
    // Null means no choice yet, so no row is drawn as selected at first; remember keeps the choice
    // across recompositions, but it is lost once this leaves composition.
    var selectedIndex by remember { mutableStateOf<Int?>(null) }
    // The list order sets each row's index for the selection check, and it is rebuilt on every
    // recomposition from the current configuration's strings.
    val reasons = listOf(
        stringResource(R.string.cancelsub_step3_reason_high_price),
        stringResource(R.string.cancelsub_step3_reason_no_longer_need),
        stringResource(R.string.cancelsub_step3_reason_unsatisfied_functionality),
        stringResource(R.string.cancelsub_step3_reason_unstable_work),
        stringResource(R.string.cancelsub_step3_reason_using_another_vpn),
        stringResource(R.string.cancelsub_step3_reason_no_trust_security),
        stringResource(R.string.cancelsub_step3_reason_temporary_subscription),
        stringResource(R.string.cancelsub_step3_reason_free_plan_enough),
        stringResource(R.string.cancelsub_step3_reason_other)
    )

    // Only the header block below gets the spacing06 padding, while the reason list spans the full
    // width.
    Column(
        verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            modifier = Modifier.padding(AppSpacing.spacing06),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
            horizontalAlignment = Alignment.Start
        ) {
            // Tag label
            LagomTextBadge(
                text = stringResource(R.string.cancelsub_step3_tag),
                containerColor = appColors.bgOpaque,
                contentColor = appColors.textSecondary,
                iconTint = appColors.textSecondary,
                size = LagomTextBadgeSize.S,
                leadingIcon = painterResource(R.drawable.thumb_up_24_dp)
            )
            // Title
            Text(
                text = stringResource(R.string.cancelsub_step3_title),
                style = text24Medium,
                color = appColors.textPrimary,
            )
        }
        // Reason list
        Column(
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing05),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.fillMaxWidth()
        ) {
            // Tapping the third row sets selectedIndex to 2, so only that row gets selected true,
            // then sends its text; tapping it again resends the same text and never deselects.
            reasons.forEachIndexed { index, reason ->
                ReasonItem(
                    text = reason,
                    selected = selectedIndex == index,
                    onClick = {
                        selectedIndex = index
                        onReasonSelected(reason)
                    },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

@Preview
@Composable
fun CancelProStepTwoContentPreview() {
    // Uses the default no-op callback, so taps in an interactive preview change only the local
    // highlight.
    AppTheme {
        CancelProStepTwoContent()
    }
}
