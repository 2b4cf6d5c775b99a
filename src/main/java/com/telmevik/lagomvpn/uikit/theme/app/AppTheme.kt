/*
 * Wraps composable content in a Material 3 theme with the app typography and a chosen color
 * scheme, and supplies the app palette through a composition local. AppTheme first picks the color
 * scheme, then provides commonPalette through localPalette, and runs MaterialTheme inside that
 * provider with the given content. appColors and getAppColors read localPalette back, so they
 * return commonPalette when read from inside AppTheme's content.
 */
package com.telmevik.lagomvpn.uikit.theme.app

import android.os.Build

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext

import com.telmevik.lagomvpn.uikit.theme.colors.AppColors
import com.telmevik.lagomvpn.uikit.theme.colors.commonPalette
import com.telmevik.lagomvpn.uikit.theme.colors.localPalette
import com.telmevik.lagomvpn.uikit.theme.colors.pink40
import com.telmevik.lagomvpn.uikit.theme.colors.pink80
import com.telmevik.lagomvpn.uikit.theme.colors.purple40
import com.telmevik.lagomvpn.uikit.theme.colors.purple80
import com.telmevik.lagomvpn.uikit.theme.colors.purpleGrey40
import com.telmevik.lagomvpn.uikit.theme.colors.purpleGrey80

private val DarkColorScheme = darkColorScheme(
    primary = purple80,
    secondary = purpleGrey80,
    tertiary = pink80
)

private val LightColorScheme = lightColorScheme(
    primary = purple40,
    secondary = purpleGrey40,
    tertiary = pink40
)

@Composable
fun AppTheme(
    useDarkMode: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    previewContent: @Composable () -> Unit
) {
    // Dynamic color takes priority only on Android 12 (VERSION_CODES.S) or later; for example,
    // dynamicColor true on API 30 falls through to the fixed dark or light scheme chosen by
    // useDarkMode.
    val colorScheme: ColorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            // Dynamic schemes are built from the system through a context, so the current
            // LocalContext is read here during composition.
            val context = LocalContext.current
            if (useDarkMode) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        useDarkMode -> DarkColorScheme
        else -> LightColorScheme
    }

    // commonPalette is provided whatever useDarkMode or dynamicColor is, so appColors does not
    // follow the light or dark choice.
    CompositionLocalProvider(localPalette provides commonPalette) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = appTypography,
            content = previewContent
        )
    }
}

/**
 * A composable getter; it reads localPalette.current and so can only be read during composition.
 */
val appColors: AppColors
    @Composable
    get() = localPalette.current

/** The same palette for the callers that read it as a call; its own JVM name keeps it apart from the getter. */
@JvmName("readAppColors")
@Composable
fun getAppColors(): AppColors = appColors
