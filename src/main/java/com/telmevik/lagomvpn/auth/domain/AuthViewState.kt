/*
 * Immutable auth screen state. Every flag defaults to false and both optional fields default to
 * null, so a new instance is idle, with no error and no code lifetime.
 */
package com.telmevik.lagomvpn.auth.domain

data class AuthViewState(
    val isLoading: Boolean = false,
    val isAuthenticated: Boolean = false,
    val success: Boolean = false,
    val errorMessage: String? = null,
    val registrationCodeSent: Boolean = false,
    val isCodeVerified: Boolean = false,
    val isEmailSent: Boolean = false,
    val ttl: Int? = null,
    val isDeviceAssigned: Boolean = false,
)
