package com.telmevik.lagomvpn.onboarding

/**
 * Represents the authentication action to perform
 */
enum class AuthAction {
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes ordinals.
     */
    TELEGRAM_LOGIN,
    SKIP
}
