package com.telmevik.lagomvpn.auth.domain

/**
 * The defaults describe the initial state: idle, signed out, no error and no code sent.
 */
data class AuthViewState(
    val isLoading: Boolean = false,
    val isAuthenticated: Boolean = false,
    val success: Boolean = false,
    val error: String? = null,
    val registrationCodeSent: Boolean = false,
    val emailVerified: Boolean = false,
    val emailCodeSent: Boolean = false,
    val emailCodeTtl: Int? = null,
)
