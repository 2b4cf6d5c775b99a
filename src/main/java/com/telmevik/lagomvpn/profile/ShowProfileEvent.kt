package com.telmevik.lagomvpn.profile

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import com.telmevik.lagomvpn.uikit.showAppSnackbar

internal suspend fun showProfileEvent(
    event: ProfileEvent,
    context: Context,
    snackbarHostState: SnackbarHostState,
) {
    // Exhaustive over the sealed type, so a new event must be handled here to compile.
    when (event) {
        is ProfileEvent.Snackbar -> {
            snackbarHostState.showAppSnackbar(
                message = context.getString(event.message),
                type = event.type,
            )
        }
    }
}
