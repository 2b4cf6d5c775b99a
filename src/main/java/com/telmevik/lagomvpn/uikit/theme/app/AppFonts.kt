/*
 * Defines one font family from three bundled font files, each tied to its own weight: W300, Normal
 * and Medium, so text asking for that weight uses that file.
 */
package com.telmevik.lagomvpn.uikit.theme.app

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import com.telmevik.lagomvpn.uikit.R

val appFontFamily = FontFamily(
    Font(
        resId = R.font.suisse_intl_book,
        weight = FontWeight.W300,
    ),
    Font(
        resId = R.font.suisse_intl_regular,
        weight = FontWeight.Normal,
    ),
    Font(
        resId = R.font.suisse_intl_medium,
        weight = FontWeight.Medium,
    )
)
