/*
 * Applies one main-screen event to Compose state. Errors go to the error-info state, snackbar
 * messages are shown as short success snackbars, and hide events clear the error.
 */
package com.telmevik.lagomvpn.ui.screens

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.telmevik.lagomvpn.main.MainEvent
import com.telmevik.lagomvpn.uikit.SnackType
import com.telmevik.lagomvpn.uikit.showAppSnackbar
import com.telmevik.lagomvpn.util.ui.ErrorInfo

internal suspend fun handleMainEvent(
    event: MainEvent,
    snackbarHostState: SnackbarHostState,
    hasReconnectedState: MutableState<Boolean>,
    errorInfoState: MutableState<ErrorInfo?>
) {
    when (event) {
        is MainEvent.ShowError -> {
            // While the reconnect flag is true, the error is dropped and this branch does nothing.
            if (!hasReconnectedState.value) {
                errorInfoState.value = event.errorInfo
                return
            }
        }
        is MainEvent.ShowSnackbar -> {
            snackbarHostState.showAppSnackbar(
                message = event.message,
                type = SnackType.Success,
                duration = SnackbarDuration.Short
            )
            return
        }
        is MainEvent.HideError -> {
            // Clearing to null removes the error whatever the reconnect flag holds.
            errorInfoState.value = null
        }
    }
}
