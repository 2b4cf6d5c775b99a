package com.telmevik.lagomvpn.uikit.modifiers

import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

/**
 * A modifier that mirrors its content horizontally if the current layout direction
 * is Right-to-Left (RTL).
 */
fun Modifier.mirror(): Modifier = composed {
    // Reading a composition local needs the composed block.
    val layoutDirection = LocalLayoutDirection.current
    if (layoutDirection == LayoutDirection.Rtl) {
        // A negative X scale flips around the center. This affects drawing only, and layout stays
        // unchanged.
        this.scale(scaleX = -1f, scaleY = 1f)
    } else {
        this
    }
}

/**
 * A modifier that flips its content horizontally regardless of layout direction.
 */
fun Modifier.flipHorizontally(): Modifier = this.scale(scaleX = -1f, scaleY = 1f)
