/*
 * Shows the given message as a short snackbar of the NeedEmail type through the app's
 * showAppSnackbar helper.
 */
package com.telmevik.lagomvpn.settings

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

import com.telmevik.lagomvpn.uikit.SnackType
import com.telmevik.lagomvpn.uikit.showAppSnackbar

private suspend fun showNeedEmailSnackbar(
    snackbarHostState: SnackbarHostState,
    message: String,
) {
    // Only the message varies per call; the type and Short duration are fixed here.
    snackbarHostState.showAppSnackbar(
        message = message,
        type = SnackType.NeedEmail,
        duration = SnackbarDuration.Short,
    )
}
