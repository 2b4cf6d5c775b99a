/*
 * Immutable snapshot of the login screen's UI state; every property is a val, so each change
 * produces a new instance, typically through copy.
 */
package com.telmevik.lagomvpn.onboarding.viewmodel

import com.telmevik.lagomvpn.remote_config.data.model.PromoBannerPlacementConfig

/**
 * The defaults describe a fresh screen: the email input step, not authenticated, not loading, no
 * email error and no sheet shown.
 */
data class LoginViewState(
    val isAuthenticated: Boolean = false,
    val canDismiss: Boolean = false,
    val isLoading: Boolean = false,
    val postPaid: Boolean = false,
    val screenState: LoginScreenState = LoginScreenState.EMAIL_INPUT,
    val emailInputState: EmailInputState = EmailInputState(),
    val codeInputState: CodeInputState = CodeInputState(),
    val supportUrl: String? = null,
    val emailError: Boolean = false,
    val isNavigationReady: Boolean = false,
    val isLoginSkipped: Boolean = false,
    val isWhyEmailSheetVisible: Boolean = false,
    val loginPromo: PromoBannerPlacementConfig = PromoBannerPlacementConfig()
)
