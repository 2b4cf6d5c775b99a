/*
 * Shows the first question of the cancel flow as a dialog with a close button, a title, a subtitle
 * and two actions. The caller decides what each choice does. The dialog keeps no state and does
 * not close itself after a button click, so onSupportClick and onContinueClick must hide it
 * themselves when needed.
 */
package com.telmevik.lagomvpn.cancelsubscription.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular
import com.telmevik.lagomvpn.uikit.theme.app.text24Medium
import com.telmevik.resources.R

/**
 * The question before the cancel flow (step 0): support, continue to the cancel screens, or close.
 */
@Composable
fun CancelProDialog(
    onSupportClick: () -> Unit,
    onContinueClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Tapping outside the dialog or pressing back calls onDismiss, the same callback as the close
    // icon.
    Dialog(onDismissRequest = onDismiss) {
        // Full width, with rounded corners on the secondary background; every child is separated
        // by the same spacing04 gap.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(appColors.bgSecondary, RoundedCornerShape(AppRadius.radius08))
                .padding(AppSpacing.spacing06),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing04),
        ) {
            // Aligned to the end edge; the icon comes from a singleton lambda in
            // ComposableSingletonsCancelProDialog.
            IconButton(
                onClick = onDismiss,
                modifier = Modifier.align(Alignment.End),
                content = ComposableSingletonsCancelProDialog.closeIcon,
            )
            Text(
                text = stringResource(R.string.cancelsub_step1_title),
                style = text24Medium,
                color = appColors.textPrimary,
            )
            Text(
                text = stringResource(R.string.cancelsub_step1_subtitle),
                style = text15Regular,
                color = appColors.textSecondary,
            )
            // Support is the filled accent button with white text.
            LagomButton(
                text = stringResource(R.string.button_cancelsub_support),
                color = appColors.bgAccent,
                textColor = Color.White,
                onClick = onSupportClick,
            )
            // The continue action carries the unsubscribe label and is drawn transparent with
            // secondary text.
            LagomButton(
                text = stringResource(R.string.button_cancelsub_unsubscribe),
                color = Color.Transparent,
                textColor = appColors.textSecondary,
                onClick = onContinueClick,
            )
        }
    }
}
