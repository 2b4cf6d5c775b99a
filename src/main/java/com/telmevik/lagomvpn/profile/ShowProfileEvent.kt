package com.telmevik.lagomvpn.profile

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import com.telmevik.lagomvpn.uikit.showAppSnackbar

internal suspend fun showProfileEvent(
    event: ProfileEvent,
    context: Context,
    snackbarHostState: SnackbarHostState,
) {
    // Only Snackbar is shown here; the other events are for the settings screen.
    when (event) {
        is ProfileEvent.Snackbar -> {
            snackbarHostState.showAppSnackbar(
                message = context.getString(event.message),
                type = event.type,
            )
        }
        else -> Unit
    }
}
