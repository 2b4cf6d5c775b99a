/*
 * Keeps two reusable composable lambdas for the cancel-Pro dialog. One is a close icon with a
 * localized description and the secondary text tint. The other is a sample CancelProDialog that
 * needs no wiring.
 */
package com.telmevik.lagomvpn.cancelsubscription.component

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.resources.R

internal class ComposableSingletonsCancelProDialog {
    companion object {
        val closeIcon: @Composable() () -> Unit = @Composable {
            Icon(
                painter = painterResource(R.drawable.ic_close),
                contentDescription = stringResource(R.string.close),
                tint = appColors.textSecondary
            )
        }
        val cancelProDialogPreview: @Composable() () -> Unit = @Composable {
            // Every callback is an empty lambda, so tapping support, continue or dismiss changes
            // no state here.
            CancelProDialog(
                onSupportClick = {},
                onContinueClick = {},
                onDismiss = {}
            )
        }
    }
}
