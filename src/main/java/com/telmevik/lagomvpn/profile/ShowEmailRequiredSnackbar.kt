/*
 * Shows a plain snackbar whose fixed text is not a string resource.
 */
package com.telmevik.lagomvpn.profile

import androidx.compose.material3.SnackbarHostState

internal suspend fun showEmailRequiredSnackbar(
    snackbarHostState: SnackbarHostState,
) {
    snackbarHostState.showSnackbar(
        message = "Сначала привяжите email",
    )
}
