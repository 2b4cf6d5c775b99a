/*
 * Takes the raw colours as constructor parameters and exposes them only as role properties, so
 * screens never read a raw value directly; proSolid alone is kept under its own name. Several
 * roles share one raw colour, so changing a parameter recolours every role mapped to it, while
 * moving a role to another colour means editing its line here.
 */
package com.telmevik.lagomvpn.uikit.theme.colors

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * The app's palette: built from the raw palette values (see commonPalette) and read through the
 * role names the screens use. The palette is dark: backgrounds come from the near-black primaries,
 * text and graphics from the white text tones, accents from the purples.
 */
@Immutable
class AppColors(
    primary: Color,
    primaryDeep: Color,
    primaryContainer: Color,
    onPrimaryContainer: Color,
    secondary: Color,
    secondaryDeep: Color,
    secondaryContainer: Color,
    onSecondaryContainer: Color,
    tertiary: Color,
    tertiaryDeep: Color,
    tertiaryContainer: Color,
    success: Color,
    text70: Color,
    text50: Color,
    text30: Color,
    textInverted: Color,
    neutralMain: Color,
    neutralSoft: Color,
    neutralDeep: Color,
    premium: Color,
    premiumItemIcon: Color,
    premiumInactiveTitle: Color,
    premiumInactiveWhite: Color,
    premiumPinned: Color,
    premiumBg: Color,
    premiumAlert: Color,
    purple100: Color,
    purple500: Color,
    purple600: Color,
    orangeBright: Color,
    pinkSoft: Color,
    val proSolid: Color,
) {
    /**
     * Background roles; bgSecondary and surface02 both resolve to primaryContainer, and
     * bgBottomSheet and surface01 both resolve to premium.
     */
    val bgPrimary = primary
    val bgSecondary = primaryContainer
    val bgTertiary = primaryDeep
    val bgNeutral = neutralSoft
    val bgOpaque = tertiaryContainer
    val bgBottomSheet = premium
    val bgAccent = secondaryDeep
    val bgAccentSecondary = tertiaryDeep
    val bgHighlight = premiumBg
    val bgSwitchSelected = purple500
    val bgInverse = secondaryContainer
    val bgDivider = onSecondaryContainer
    val bgSuccess = success
    val bgWarning = neutralDeep

    val surface01 = premium
    val surface02 = primaryContainer

    /**
     * textPrimary, textIcColorPrimary and graphicPrimary all read text70, so they always match.
     */
    val textPrimary = text70
    val textSecondary = text50
    val textTertiary = text30
    val textDisable = textInverted
    val textInverse = secondary
    val textOnAccent = premiumAlert
    val textAccent = neutralMain
    val textNegative = neutralDeep
    val textIcColorPrimary = text70

    val graphicPrimary = text70
    val graphicSecondary = text50
    val graphicDefaultTertiary = text30
    val graphicInverse = secondary
    val graphicAccent = neutralMain

    /**
     * lineLine and bgDivider both read onSecondaryContainer, and strokeStrong and textDisable both
     * read textInverted.
     */
    val controlsControlPrimary = premiumPinned
    val lineLine = onSecondaryContainer
    val strokePrimary = premiumInactiveWhite
    val strokeStrong = textInverted
}
