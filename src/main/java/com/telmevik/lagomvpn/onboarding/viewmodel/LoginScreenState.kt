package com.telmevik.lagomvpn.onboarding.viewmodel

/** Фаза экрана входа (email vs OTP). */
enum class LoginScreenState {
    /**
     * Declaration order sets the ordinal: EMAIL_INPUT is 0, CODE_INPUT is 1.
     */
    EMAIL_INPUT,
    CODE_INPUT,
}
