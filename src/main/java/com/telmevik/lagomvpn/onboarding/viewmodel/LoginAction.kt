package com.telmevik.lagomvpn.onboarding.viewmodel

/**
 * Действия, которые может выполнить LoginViewModel.
 */
sealed interface LoginAction {
    /**
     * As data objects, these compare equal by type and print their names.
     */
    data object NavigateToMain : LoginAction
    data object NavigateBack : LoginAction
}
