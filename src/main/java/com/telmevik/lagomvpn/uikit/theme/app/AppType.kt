/*
 * Defines the app's text styles, all set in appFontFamily. The Material 3 Typography slots copy
 * the library defaults and swap in that font family, except bodyLarge, which is built with
 * explicit metrics. The standalone textNN styles are built by the private appTextStyle helper.
 * Screens can take them directly rather than through a Material slot.
 */
package com.telmevik.lagomvpn.uikit.theme.app

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * These are the stock Material 3 styles used as the starting point. Top-level initializers run in
 * declaration order, so this must stay above appTypography.
 */
private val DefaultTypography = Typography()

/**
 * Each slot keeps the default size, weight, line height and letter spacing and changes only the
 * font family. The exception is bodyLarge, which is fixed at 16sp Normal with 24sp line height and
 * 0.5sp letter spacing.
 */
val appTypography = Typography(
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
 * Each name encodes size and weight, so text64Medium is 64sp Medium. Only text24Medium and
 * text14MediumButton set a line height; the rest leave line height and letter spacing Unspecified.
 */
val text64Medium = appTextStyle(fontSize = 64.sp, fontWeight = FontWeight.Medium)
val text40Medium = appTextStyle(fontSize = 40.sp, fontWeight = FontWeight.Medium)
/**
 * W400 and W500 are the same weights as Normal and Medium.
 */
val text28Regular = appTextStyle(fontSize = 28.sp, fontWeight = FontWeight.W400)
val text26Medium = appTextStyle(fontSize = 26.sp, fontWeight = FontWeight.W500)
val text24Medium = appTextStyle(fontSize = 24.sp, fontWeight = FontWeight.Medium, lineHeight = 32.sp)
val text20Medium = appTextStyle(fontSize = 20.sp, fontWeight = FontWeight.Medium)
val text18Medium = appTextStyle(fontSize = 18.sp, fontWeight = FontWeight.Medium)
val text16Medium = appTextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium)
val text16Regular = appTextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal)
val text15Medium = appTextStyle(fontSize = 15.sp, fontWeight = FontWeight.Medium)
val text15Regular = appTextStyle(fontSize = 15.sp, fontWeight = FontWeight.Normal)
val text14Regular = appTextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal)
val text14Medium = appTextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium)
val text14MediumButton = appTextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium, lineHeight = 16.sp)
val text13Medium = appTextStyle(fontSize = 13.sp, fontWeight = FontWeight.Medium)
val text12Medium = appTextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium)
/**
 * This has the same size and weight as text12Medium and, unlike text14MediumButton, no line
 * height.
 */
val text12MediumButton = appTextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium)
val text12Regular = appTextStyle(fontSize = 12.sp, fontWeight = FontWeight.Normal)
val text10Medium = appTextStyle(fontSize = 10.sp, fontWeight = FontWeight.Medium)
val text10SemiBold = appTextStyle(fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
val text10Regular = appTextStyle(fontSize = 10.sp, fontWeight = FontWeight.Normal)

/**
 * The helper sets only family, size, weight, line height and letter spacing. Every other TextStyle
 * field keeps its constructor default.
 */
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
