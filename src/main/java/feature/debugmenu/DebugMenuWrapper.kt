/*
 * Wraps screen content by passing it straight to DebugMenuImpl, which renders it as is.
 */
package feature.debugmenu

import androidx.compose.runtime.Composable

@Composable
fun DebugMenuWrapper(content: @Composable () -> Unit) {
    DebugMenuImpl(content)
}
