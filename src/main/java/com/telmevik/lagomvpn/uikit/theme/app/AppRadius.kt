/*
 * Holds a fixed scale of corner radius sizes in dp, rising from 0 through 80 in fourteen steps,
 * plus 999 dp for radii beyond the scale.
 */
package com.telmevik.lagomvpn.uikit.theme.app

import androidx.compose.ui.unit.dp

object AppRadius {
    val radius00 = 0.dp
    val radius01 = 2.dp
    val radius02 = 4.dp
    val radius03 = 8.dp
    val radius04 = 10.dp
    val radius05 = 12.dp
    val radius06 = 16.dp
    val radius07 = 20.dp
    val radius08 = 24.dp
    val radius09 = 32.dp
    val radius10 = 40.dp
    val radius11 = 48.dp
    val radius12 = 64.dp
    val radius13 = 80.dp
    val radiusFull = 999.dp
}
