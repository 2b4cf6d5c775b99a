/*
 * Shows a modal bottom sheet with a PRO badge, a fixed title, a description and a button. The
 * description resource is picked by isRetentionTariff and gets renewalDate as its format argument.
 * The button and the sheet's own dismiss request both use one dismiss lambda, which animates the
 * sheet closed before calling onDismissRequest. The previews render both description variants
 * inside AppTheme.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.custom_widgets.LagomModalBottomSheet
import com.telmevik.lagomvpn.uikit.modifiers.purpleGradientBackground
import com.telmevik.lagomvpn.uikit.modifiers.purpleGradientBorder
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Medium
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular
import com.telmevik.lagomvpn.uikit.theme.app.text18Medium
import com.telmevik.lagomvpn.uikit.theme.app.text24Medium

import com.telmevik.resources.R

import kotlinx.coroutines.launch

@Composable
fun KeepProBottomSheet(
    isRetentionTariff: Boolean,
    renewalDate: String,
    onDismissRequest: () -> Unit,
) {
    // skipPartiallyExpanded = true removes the half-height state, so the sheet opens fully
    // expanded and hide() goes straight to hidden.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The scope is tied to this composition, so a running hide is cancelled if the sheet leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Hides the sheet first and only then notifies the caller.
    val dismiss = remember(scope, sheetState, onDismissRequest) {
        {
            // invokeOnCompletion also runs when the job is cancelled, so onDismissRequest is still
            // called if the hide animation is interrupted.
            scope.launch { sheetState.hide() }
                .invokeOnCompletion {
                    onDismissRequest()
                }
            // This makes the lambda return Unit rather than the DisposableHandle from
            // invokeOnCompletion, so it fits the () -> Unit parameters it is passed to.
            Unit
        }
    }

    LagomModalBottomSheet(
        sheetState = sheetState,
        onDismissRequest = dismiss,
    ) {
        ProTag(
            modifier = Modifier
                .padding(top = AppSpacing.spacing09, bottom = AppSpacing.spacing06)
        )

        Text(
            text = stringResource(R.string.keep_pro_bottom_sheet_default_title),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppSpacing.spacing09),
            style = text18Medium,
            color = appColors.textPrimary,
            textAlign = TextAlign.Center,
        )

        // renewalDate is passed as the format argument to whichever resource descriptionRes
        // returns, so both strings receive it.
        Text(
            text = stringResource(
                descriptionRes(isRetentionTariff),
                renewalDate
            ),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppSpacing.spacing05, bottom = AppSpacing.spacing06),
            style = text15Regular,
            color = appColors.textSecondary,
            textAlign = TextAlign.Center,
        )

        // The button reuses dismiss, so tapping it gives the same slide-out animation before the
        // caller is notified.
        LagomButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppSpacing.spacing05),
            textStyle = text14Medium,
            text = stringResource(R.string.keep_pro_bottom_sheet_button),
            onClick = dismiss,
        )
    }
}

@Composable
internal fun ProTag(modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so padding passed in sits outside the fixed 68 by 40 dp
    // size. Background and border share CircleShape, so both follow the same pill outline.
    Box(
        modifier = modifier
            .size(width = 68.dp, height = 40.dp)
            .purpleGradientBackground(CircleShape)
            .purpleGradientBorder(2.dp, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "PRO",
            style = text24Medium,
            color = appColors.textPrimary,
            textAlign = TextAlign.Center,
        )
    }

}

/**
 * True selects the reactivated description, and anything else falls back to the default
 * description.
 */
private fun descriptionRes(isRetentionTariff: Boolean): Int = when {
    isRetentionTariff -> R.string.keep_pro_bottom_sheet_reactivated_description

    else -> R.string.keep_pro_bottom_sheet_default_description
}


/**
 * This preview covers the default description branch, with isRetentionTariff set to false.
 */
@Preview
@Composable
private fun KeepProBottomSheetDefaultPreview() {
    AppTheme {
        KeepProBottomSheet(
            isRetentionTariff = false,
            renewalDate = "15 May, 2026",
            onDismissRequest = {},
        )
    }
}

/**
 * This preview covers the reactivated description branch, with isRetentionTariff set to true.
 */
@Preview
@Composable
private fun KeepProBottomSheetReactivatedPreview() {
    AppTheme {
        KeepProBottomSheet(
            isRetentionTariff = true,
            renewalDate = "15 May, 2026",
            onDismissRequest = {},
        )
    }
}
