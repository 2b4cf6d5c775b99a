/*
 * Picks how a snackbar looks from the type stored in its visuals. Snackbars tagged NeedEmail get
 * accent colors and no icon. Any other snackbar uses CustomSnackbar's defaults.
 */
package com.telmevik.lagomvpn.settings

import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import com.telmevik.lagomvpn.uikit.AppSnackbarVisuals
import com.telmevik.lagomvpn.uikit.CustomSnackbar
import com.telmevik.lagomvpn.uikit.SnackType
import com.telmevik.lagomvpn.uikit.theme.app.appColors

object ComposableSingletonsSettingsScreen {
    /**
     * The safe cast yields null for visuals that are not AppSnackbarVisuals, and that null falls
     * to the else branch, so plain snackbars still render.
     */
    @Suppress("detekt.MagicNumber")
    internal val snackbar: @Composable (SnackbarData) -> Unit = { snackbarData ->
        val snackbarVisuals = snackbarData.visuals
        val type = (snackbarVisuals as? AppSnackbarVisuals)?.type
        when (type) {
            // The icon is null here, so NeedEmail snackbars show text only, on bgAccent with
            // textPrimary.
            SnackType.NeedEmail -> CustomSnackbar(
                snackbarData = snackbarData,
                containerColor = appColors.bgAccent,
                contentColor = appColors.textPrimary,
                icon = null,
            )
            else -> CustomSnackbar(
                snackbarData = snackbarData,
            )
        }
    }
}
