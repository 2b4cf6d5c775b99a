package com.telmevik.lagomvpn.uikit

import androidx.compose.runtime.Composable

/**
 * onBackClick is empty, so tapping navigation does nothing.
 */
internal object ComposableSingletonsLagomTitleToolbar {

    //region composable
    internal val privacyPolicyToolbar: @Composable (() -> Unit) = {
        LagomTitleToolbar(
            title = "Privacy Policy",
            onBackClick = {}
        )
    }
    //endregion

}
