/*
 * Keeps two composable lambdas of the about-app screen in one object, so each is created once
 * rather than on every recomposition: a screen preview and a snackbar renderer.
 */
package com.telmevik.lagomvpn.about_app

import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import com.telmevik.lagomvpn.uikit.CustomSnackbar
import com.telmevik.lagomvpn.uikit.theme.app.appColors

/**
 * Composable lambdas of the about-app screen held as singletons.
 */
@Suppress("ClassName")
internal object ComposableSingletonsAboutAppScreen {
    /**
     * Nested object named after the screen's file; it groups that file's lambdas.
     */
    object AboutAppScreenKt {
        /**
         * Renders the screen with both callbacks as no-ops.
         */
        internal val aboutAppScreenPreview: @Composable () -> Unit = {
            AboutAppScreen({}, {})
        }

        /**
         * Snackbar content using the tertiary background colour and no icon.
         */
        internal val tertiarySnackbar: @Composable (SnackbarData) -> Unit = { snackbarData ->
            CustomSnackbar(
                snackbarData,
                appColors.bgTertiary,
                icon = null,
            )
        }
    }
}
