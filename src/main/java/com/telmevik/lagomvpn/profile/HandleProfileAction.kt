/*
 * Passes the action's share flag to the login callback and calls the settings callback; ToMain
 * does nothing here.
 */
package com.telmevik.lagomvpn.profile

internal suspend fun handleProfileAction(
    action: ProfileAction,
    onNavigateToLogin: (isShare: Boolean) -> Unit,
    onNavigateToSettings: () -> Unit,
) {
    when (action) {
        is ProfileAction.ToLogin -> onNavigateToLogin(action.profileShare)
        ProfileAction.ToSettings -> onNavigateToSettings()
        is ProfileAction.ToMain -> {}
    }
}
