package com.telmevik.lagomvpn.onboarding.content

/**
 * Holds title and description as Int ids, alongside the illustration and an animation flag.
 */
internal data class OnboardingPageContent(
    val titleRes: Int,
    val descriptionRes: Int,
    val illustration: OnboardingIllustration,
    val animateIllustration: Boolean,
)
