package com.telmevik.lagomvpn.varioqub

/**
 * Three variants of where auth is placed, keyed by raw strings.
 */
enum class AuthPlace(override val raw: String): Variant {
    Current("0_current"),
    OnboardSkip("1_after-onboard_skip"),
    OnboardUnskip("2_after-onboard_unskip")
}
