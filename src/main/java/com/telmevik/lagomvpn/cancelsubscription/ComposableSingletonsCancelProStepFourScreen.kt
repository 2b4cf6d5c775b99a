/*
 * Holds the two composable slots of the step four screen, each created once: a close icon for its
 * top button and a snackbar renderer for the feedback message. Both read their colours from
 * appColors at composition, so they follow the current app theme.
 */
package com.telmevik.lagomvpn.cancelsubscription

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.CustomSnackbar
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.resources.R

/**
 * The object is public but its lambdas are internal, so code outside this module sees only an
 * empty object.
 */
object ComposableSingletonsCancelProStepFourScreen {
    /**
     * Close icon: the 12 dp drawable is sized to 24 dp and carries a localized content
     * description.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_close_12_dp),
            contentDescription = stringResource(R.string.close),
            tint = appColors.graphicSecondary,
            modifier = Modifier.size(24.dp)
        )
    }

    /**
     * Snackbar slot: draws each SnackbarData with a heart icon, tinted like the text, on
     * bgSecondary.
     */
    internal val feedbackSnackbar: @Composable (SnackbarData) -> Unit = { snackbarData ->
        CustomSnackbar(
            snackbarData = snackbarData,
            containerColor = appColors.bgSecondary,
            contentColor = appColors.textPrimary,
            icon = painterResource(R.drawable.ic_heart_outline_16),
            iconTint = appColors.textPrimary
        )
    }
}
