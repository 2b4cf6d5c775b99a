/*
 * Defines the app's single color palette and the composition local that carries an AppColors value
 * down the Compose tree. Composables read colors through localPalette, so a provider must supply a
 * palette such as defaultAppColors above them.
 */
package com.telmevik.lagomvpn.uikit.theme.colors

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * This is a static local with no fallback palette, so reading it outside a provider fails with an
 * IllegalStateException from error(). Changing the provided value recomposes the whole provided
 * subtree.
 */
val localPalette: ProvidableCompositionLocal<AppColors> = staticCompositionLocalOf {
    error("no colors provided")
}

val commonPalette = AppColors(
    primary = Color(0xFF121215),
    primaryDeep = Color(0xFF2C2C32),
    primaryContainer = Color(0xFF222227),
    onPrimaryContainer = Color(0xFF0C0C0E),
    secondary = Color(0xFF020202),
    secondaryDeep = Color(0xFF624AFF),
    secondaryContainer = Color(0xFFFFFFFF),
    onSecondaryContainer = Color(0x1F767680),
    tertiary = Color(0x99000000),
    tertiaryDeep = Color(0xFF221D44),
    tertiaryContainer = Color(0x0DFFFFFF),
    success = Color(0xFF1EA256),
    text70 = Color(0xFFFFFFFF),
    text50 = Color(0x99FFFFFF),
    text30 = Color(0xFF727278),
    textInverted = Color(0xFF5F5F66),
    neutralMain = Color(0xFF765EFF),
    neutralSoft = Color(0xFF0C0C0E),
    neutralDeep = Color(0xFFFF5B5B),
    premium = Color(0xFF1C1D21),
    premiumItemIcon = Color(0xFF2C2C32),
    premiumInactiveTitle = Color(0xFF121215),
    premiumInactiveWhite = Color(0xFF3D3D44),
    premiumPinned = Color(0xFFE1E1E7),
    premiumBg = Color(0xFF4C39C7),
    premiumAlert = Color(0xFFFFFFFF),
    purple100 = Color(0xFF0C0C0E),
    purple500 = Color(0xFF624AFF),
    purple600 = Color(0xFF727278),
    orangeBright = Color(0x99FFFFFF),
    pinkSoft = Color(0xFF8B44DD),
    proSolid = Color(0xFF0B6CDA)
)

/**
 * This is the same instance as commonPalette, not a copy, so both names always give identical
 * colors.
 */
val defaultAppColors = commonPalette
