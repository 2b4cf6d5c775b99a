/*
 * Shows the trial-period info sheet: a title with the trial's end time in the device's local time,
 * a description, a button that leads to Pro, and a text link that closes the sheet. Both actions
 * run their callback first and then animate the sheet away in a coroutine. The title's date comes
 * from a private helper that shows "--" when the value is null or cannot be parsed.
 */
package com.telmevik.lagomvpn.traffic

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.custom_widgets.LagomModalBottomSheet
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Medium
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text20Medium
import com.telmevik.lagomvpn.util.time.toInstantUtcLenientOrNull
import com.telmevik.resources.R
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.launch

@Composable
fun TrialPeriodInfoBottomSheet(
    expiresOnUtc: String?,
    onDismissRequest: () -> Unit,
    onGoToPro: () -> Unit,
) {
    val coroutineScope = rememberCoroutineScope()
    // Skipping the partially expanded state makes the sheet open fully, so hide() goes straight to
    // hidden.
    val bottomSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    )

    // The date is formatted on each recomposition, so a change to expiresOnUtc updates the title.
    val title = stringResource(
        R.string.trial_period_active_until_title,
        expiresOnUtc.toLocalizedDateTimeOrPlaceholder()
    )

    LagomModalBottomSheet(
        sheetState = bottomSheetState,
        onDismissRequest = onDismissRequest,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = title,
                color = appColors.textPrimary,
                textAlign = TextAlign.Center,
                style = text20Medium,
            )

            Text(
                modifier = Modifier.padding(top = AppSpacing.spacing05),
                text = stringResource(R.string.day_trial_activated_desc),
                color = appColors.textSecondary,
                textAlign = TextAlign.Center,
                style = text14Regular,
            )

            LagomButton(
                modifier = Modifier.padding(top = AppSpacing.spacing08),
                text = stringResource(R.string.button_get_pro),
                onClick = remember(onGoToPro, coroutineScope, bottomSheetState) {
                    {
                        onGoToPro()
                        // hide() is a suspend call, so it runs in the composition's scope after
                        // onGoToPro has already been called.
                        coroutineScope.launch {
                            bottomSheetState.hide()
                        }
                    }
                },
            )

            Text(
                modifier = Modifier
                    .padding(top = AppSpacing.spacing08, bottom = AppSpacing.spacing03)
                    .clickable(
                        onClick = remember(onDismissRequest, coroutineScope, bottomSheetState) {
                            {
                                onDismissRequest()
                                coroutineScope.launch {
                                    bottomSheetState.hide()
                                }
                            }
                        }
                    ),
                text = stringResource(R.string.button_understand),
                color = appColors.textTertiary,
                textAlign = TextAlign.Center,
                style = text14Medium,
            )
        }
    }
}

/**
 * A null input, or a value that toInstantUtcLenientOrNull cannot turn into an Instant, gives "--".
 * Otherwise the instant is moved to the system zone and formatted without a year. For example,
 * 22:30 UTC seen in a zone two hours ahead shows the next day's number with 00:30, and the month
 * name follows the default locale.
 */
private fun String?.toLocalizedDateTimeOrPlaceholder(): String {
    if (this == null) return "--"

    return this.toInstantUtcLenientOrNull()
        ?.atZone(ZoneId.systemDefault())
        ?.format(DateTimeFormatter.ofPattern("d MMMM HH:mm", Locale.getDefault()))
        ?: "--"
}
