/*
 * Top-level Color constants kept apart from the AppColors palette and read directly by name
 * instead of through localPalette.
 */
package com.telmevik.lagomvpn.uikit.theme.colors

import androidx.compose.ui.graphics.Color

val purple80 = Color(0xFFD0BCFF)
val purpleGrey80 = Color(0xFFCCC2DC)
val pink80 = Color(0xFFEFB8C8)

/**
 * The alpha is set to 0.3, so this color draws semi-transparent.
 */
val proSolid: Color = Color(0xFF8B44DD).copy(alpha = 0.3f)

val purple40 = Color(0xFF6650a4)
val purpleGrey40 = Color(0xFF625b71)
val pink40 = Color(0xFF7D5260)

val PrimaryBackground = Color(0xFF1E1F20)
val SelectedItemColor = Color(0xFFE3E3E3)
val SecondaryGray = Color(0xFF8E918F)
val SelectedRadioButton = Color(0xFF0B57D0)
val DarkOnSurface = Color(0xFFC4C7C5)
