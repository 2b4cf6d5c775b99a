package com.telmevik.lagomvpn.varioqub

/**
 * Three variants of the auth layout, each keyed by its raw string.
 */
enum class AuthLayout(override val raw: String) : Variant {
    Current("0_current"),          // Existing layout
    SocialUp("1_social_up"),
    AllButtons("2_all_buttons")
}
