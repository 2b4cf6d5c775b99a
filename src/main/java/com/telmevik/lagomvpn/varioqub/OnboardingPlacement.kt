/*
 * Raw onboarding_placement values; BeforeAuth carries the 0_current string.
 */
package com.telmevik.lagomvpn.varioqub

enum class OnboardingPlacement(override val raw: String) : Variant {
    BeforeAuth("0_current"),
    AfterAuth("1_after_auth");
}
