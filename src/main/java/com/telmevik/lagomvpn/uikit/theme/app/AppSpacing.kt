/*
 * Holds a fixed scale of spacing sizes in dp with the same values as the radius scale, from 0 up
 * to 80 and a 999 dp step.
 */
package com.telmevik.lagomvpn.uikit.theme.app

import androidx.compose.ui.unit.dp

object AppSpacing {
    val spacing00 = 0.dp
    val spacing01 = 2.dp
    val spacing02 = 4.dp
    val spacing03 = 8.dp
    val spacing04 = 10.dp
    val spacing05 = 12.dp
    val spacing06 = 16.dp
    val spacing07 = 20.dp
    val spacing08 = 24.dp
    val spacing09 = 32.dp
    val spacing10 = 40.dp
    val spacing11 = 48.dp
    val spacing12 = 64.dp
    val spacing13 = 80.dp
    val spacingFull = 999.dp
}
