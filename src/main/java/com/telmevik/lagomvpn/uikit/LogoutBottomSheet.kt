/*
 * Shows a modal bottom sheet whose title, subtitle and confirm label switch between logout and
 * account-deletion text according to isDelete. Closing the sheet from outside and pressing Cancel
 * take the same path: the hide animation runs in a coroutine, and onDismissRequest is called only
 * when that job has finished. The confirm button calls onLogout right away and does not hide the
 * sheet, so removing the sheet after logout is left to the caller. A single remembered sheetState
 * is shared by the sheet and both dismissal paths, so hide() always animates the sheet that is on
 * screen.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.telmevik.lagomvpn.uikit.custom_widgets.LagomModalBottomSheet
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text20Medium
import com.telmevik.resources.R
import kotlinx.coroutines.launch

/**
 * Bottom sheet confirming logout, or account deletion when [isDelete] is set.
 * Cancel hides the sheet before calling [onDismissRequest]; the confirm button calls [onLogout].
 */
@Composable
fun LogoutBottomSheet(
    onDismissRequest: () -> Unit,
    onLogout: () -> Unit,
    displayName: String,
    isDelete: Boolean = false
) {
    // Remembered across recompositions, so the state that hide() animates is the same one passed
    // to the sheet below.
    val sheetState = rememberModalBottomSheetState()
    // Jobs launched in this scope are cancelled when the composable leaves the composition.
    val coroutineScope = rememberCoroutineScope()

    LagomModalBottomSheet(
        sheetState = sheetState,
        onDismissRequest = {
            coroutineScope.launch {
                // hide() suspends until the closing animation ends, which delays the callback
                // until after the animation.
                sheetState.hide()
            }.invokeOnCompletion {
                // invokeOnCompletion fires on normal completion and on cancellation, so the caller
                // is notified even if the scope is cancelled mid-animation.
                onDismissRequest()
            }
        }
    ) {
        // With isDelete = false the logout title resource is used, and with true the
        // delete-account one.
        Text(
            text = stringResource(if (isDelete) R.string.delete_account_bs_title else R.string.logout_bs_title),
            style = text20Medium,
            color = appColors.textPrimary,
            textAlign = TextAlign.Center
        )
        Text(
            text = stringResource(if (isDelete) R.string.delete_account_bs_subtitle else R.string.logout_bs_subtitle),
            style = text14Regular,
            modifier = Modifier.padding(top = AppSpacing.spacing03),
            color = appColors.textPrimary,
            textAlign = TextAlign.Center
        )
        Column(
            modifier = Modifier.padding(horizontal = AppSpacing.spacing06),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Repeats the sheet's own dismiss sequence, so Cancel and an outside dismissal end in
            // the same state.
            LagomButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppSpacing.spacing06),
                text = stringResource(R.string.button_cancel),
                onClick = {
                    coroutineScope.launch {
                        sheetState.hide()
                    }.invokeOnCompletion {
                        onDismissRequest()
                    }
                }
            )
            // Confirm action: its label follows isDelete, and its transparent color sets it apart
            // from Cancel.
            LagomButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppSpacing.spacing03),
                text = stringResource(if (isDelete) R.string.button_delete_account else R.string.button_quit),
                color = Color.Transparent,
                onClick = {
                    onLogout()
                }
            )
        }
    }
}
