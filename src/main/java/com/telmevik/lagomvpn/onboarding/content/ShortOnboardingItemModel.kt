/*
 * Resource IDs for one onboarding item, plus a badge flag that defaults to off.
 */
package com.telmevik.lagomvpn.onboarding.content

internal data class ShortOnboardingItemModel(
    val titleRes: Int,
    val subtitleRes: Int,
    val iconRes: Int,
    val showProBadge: Boolean = false,
)
