package com.telmevik.lagomvpn.main.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Fixed label for the button's row content; it reads no state.
 */
val VpnButtonLambda: @Composable RowScope.() -> Unit = {
    Text(text = "Next State")
}
