/*
 * Messages to the main screen: a snackbar text, or a nullable error to show or hide.
 */
package com.telmevik.lagomvpn.main

import com.telmevik.lagomvpn.util.ui.ErrorInfo

sealed class MainEvent {
    data class ShowSnackbar(val message: String) : MainEvent()
    data class ShowError(val errorInfo: ErrorInfo?): MainEvent()
    data object HideError: MainEvent()
}
