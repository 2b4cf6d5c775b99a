package com.telmevik.lagomvpn.uikit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Empty content for SwipeToDismissBox.
@Composable
private fun RowScope.SwipeToDismissBoxContent() {
}
