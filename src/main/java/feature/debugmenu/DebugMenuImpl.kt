/*
 * Renders the given composable content unchanged, adding no debug UI around it.
 */
package feature.debugmenu

import androidx.compose.runtime.Composable

@Composable
fun DebugMenuImpl(content: @Composable () -> Unit) {
    content()
}
