package com.telmevik.lagomvpn.uikit

import androidx.compose.runtime.Composable

internal object ComposableSingletonsProfileProWidget {
    /**
     * Calls ProfileProWidget with no arguments; the object holds one shared lambda.
     */
    internal val `lambda$-1476137856`: @Composable () -> Unit = {
        ProfileProWidget()
    }
}
