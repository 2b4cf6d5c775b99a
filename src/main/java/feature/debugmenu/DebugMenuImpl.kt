package feature.debugmenu

import androidx.compose.runtime.Composable

/**
 * This variant adds no debug menu and renders content unchanged.
 */
@Composable
actual fun DebugMenuImpl(content: @Composable () -> Unit) {
    content()
}
