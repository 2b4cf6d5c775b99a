/*
 * One-off events the about-app screen sends to its UI; the only one is a snackbar message.
 */
package com.telmevik.lagomvpn.about_app

sealed interface AboutAppEvent {
    data class ShowSnackbar(val message: String) : AboutAppEvent
}
