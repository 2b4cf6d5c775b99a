/*
 * Shows profile events as snackbars, resolving their text through the given context; every other
 * event type is ignored.
 */
package com.telmevik.lagomvpn.settings

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import com.telmevik.lagomvpn.profile.ProfileEvent

internal suspend fun handleProfileEvent(
    event: ProfileEvent,
    context: Context,
    snackbarHostState: SnackbarHostState,
) {
    // showSnackbar suspends until the snackbar is dismissed, so this function returns only after
    // that.
    when (event) {
        is ProfileEvent.Snackbar -> snackbarHostState.showSnackbar(context.getString(event.message))
        else -> Unit
    }
}
