/*
 * Holds a preview lambda that renders ProfileProWidget, calling it with no arguments.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.runtime.Composable

internal object ComposableSingletonsProfileProWidget {
    internal val proWidgetPreview: @Composable () -> Unit = {
        ProfileProWidget()
    }
}
