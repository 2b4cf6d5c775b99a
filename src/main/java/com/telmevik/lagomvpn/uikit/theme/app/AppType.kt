package com.telmevik.lagomvpn.uikit.theme.app

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * Material 3 default styles used as the base, so each slot below keeps its stock size, weight,
 * line height and spacing and swaps only the font family.
 */
private val DefaultTypography = Typography()

val AppTypography = Typography(
    displayLarge = DefaultTypography.displayLarge.copy(fontFamily = appFontFamily),
    displayMedium = DefaultTypography.displayMedium.copy(fontFamily = appFontFamily),
    displaySmall = DefaultTypography.displaySmall.copy(fontFamily = appFontFamily),
    headlineLarge = DefaultTypography.headlineLarge.copy(fontFamily = appFontFamily),
    headlineMedium = DefaultTypography.headlineMedium.copy(fontFamily = appFontFamily),
    headlineSmall = DefaultTypography.headlineSmall.copy(fontFamily = appFontFamily),
    titleLarge = DefaultTypography.titleLarge.copy(fontFamily = appFontFamily),
    titleMedium = DefaultTypography.titleMedium.copy(fontFamily = appFontFamily),
    titleSmall = DefaultTypography.titleSmall.copy(fontFamily = appFontFamily),
    bodyLarge = appTextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal, lineHeight = 24.sp, letterSpacing = 0.5.sp),
    bodyMedium = DefaultTypography.bodyMedium.copy(fontFamily = appFontFamily),
    bodySmall = DefaultTypography.bodySmall.copy(fontFamily = appFontFamily),
    labelLarge = DefaultTypography.labelLarge.copy(fontFamily = appFontFamily),
    labelMedium = DefaultTypography.labelMedium.copy(fontFamily = appFontFamily),
    labelSmall = DefaultTypography.labelSmall.copy(fontFamily = appFontFamily)
)

/**
 * These styles leave lineHeight and letterSpacing Unspecified unless given, so those come from
 * whatever style they are merged with or the text default.
 */
val Text64Medium = appTextStyle(fontSize = 64.sp, fontWeight = FontWeight.Medium)
val Text40Medium = appTextStyle(fontSize = 40.sp, fontWeight = FontWeight.Medium)
/**
 * W400 is the same weight as FontWeight.Normal, and W500 below matches Medium.
 */
val Text28Regular = appTextStyle(fontSize = 28.sp, fontWeight = FontWeight.W400)
val Text26Medium = appTextStyle(fontSize = 26.sp, fontWeight = FontWeight.W500)
val Text24Medium = appTextStyle(fontSize = 24.sp, fontWeight = FontWeight.Medium, lineHeight = 32.sp)
val Text20Medium = appTextStyle(fontSize = 20.sp, fontWeight = FontWeight.Medium)
val Text18Medium = appTextStyle(fontSize = 18.sp, fontWeight = FontWeight.Medium)
val Text16Medium = appTextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
val Text16Regular = appTextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal)
val Text15Medium = appTextStyle(fontSize = 15.sp, fontWeight = FontWeight.Medium)
val Text15Regular = appTextStyle(fontSize = 15.sp, fontWeight = FontWeight.Normal)
val Text14Regular = appTextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal)
val Text14Medium = appTextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium)
/**
 * Pins a 16sp line height, 2sp above the 14sp font, so the line box does not follow the font's
 * default spacing.
 */
val Text14MediumButton = appTextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium, lineHeight = 16.sp)
val Text13Medium = appTextStyle(fontSize = 13.sp, fontWeight = FontWeight.Medium)
val Text12Medium = appTextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium)
val Text12MediumButton = appTextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium)
val Text12Regular = appTextStyle(fontSize = 12.sp, fontWeight = FontWeight.Normal)
val Text10Medium = appTextStyle(fontSize = 10.sp, fontWeight = FontWeight.Medium)
val Text10Regular = appTextStyle(fontSize = 10.sp, fontWeight = FontWeight.Normal)

private fun appTextStyle(
    fontSize: TextUnit,
    fontWeight: FontWeight = FontWeight.Normal,
    lineHeight: TextUnit = TextUnit.Unspecified,
    letterSpacing: TextUnit = TextUnit.Unspecified
) = TextStyle(
    fontFamily = appFontFamily,
    fontSize = fontSize,
    fontWeight = fontWeight,
    lineHeight = lineHeight,
    letterSpacing = letterSpacing
)
