/*
 * Wraps AnimatedVisibility with a fixed pair of vertical expand-and-fade transitions, so callers
 * only toggle a flag.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Shows [content] while [visible] is true; it expands and fades in when shown and shrinks and fades
 * out when hidden, so the content below moves smoothly.
 */
@Composable
fun SmoothExpandVisibility(
    visible: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Both transitions use the default animation specs and run together; once the exit ends, the
    // content leaves composition and takes no space.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = expandVertically() + fadeIn(),
        exit = shrinkVertically() + fadeOut(),
    ) {
        content()
    }
}
