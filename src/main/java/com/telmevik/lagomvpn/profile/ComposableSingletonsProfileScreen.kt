/*
 * Chooses how a profile-screen snackbar is drawn from the type carried in its visuals. KeepPro
 * snackbars get the success background, primary text and action colors and a heart icon, while
 * other snackbars use CustomSnackbar's defaults.
 */
package com.telmevik.lagomvpn.profile

import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.telmevik.lagomvpn.uikit.AppSnackbarVisuals
import com.telmevik.lagomvpn.uikit.CustomSnackbar
import com.telmevik.lagomvpn.uikit.SnackType
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.resources.R

internal object ComposableSingletonsProfileScreen {
    internal val profileSnackbar: @Composable (SnackbarData) -> Unit = {
        val snackType = (it.visuals as? AppSnackbarVisuals)?.type
        when (snackType) {
            SnackType.KeepPro -> {
                CustomSnackbar(
                    snackbarData = it,
                    containerColor = appColors.bgSuccess,
                    contentColor = appColors.textPrimary,
                    icon = painterResource(R.drawable.ic_heart_40_dp),
                    actionColor = appColors.textPrimary
                )
            }

            else -> {
                // Reached for any non-KeepPro type, and also when visuals are not
                // AppSnackbarVisuals, since the safe cast then gives null.
                CustomSnackbar(it)
            }
        }
    }
}
