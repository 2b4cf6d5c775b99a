package com.telmevik.lagomvpn.uikit

import androidx.compose.runtime.Composable

/**
 * navigationClick is empty, so tapping navigation does nothing.
 */
internal object ComposableSingletonsLagomTitleToolbar {

    //region composable
    internal val privacyPolicyToolbar: @Composable (() -> Unit) = {
        LagomTitleToolbar(
            title = "Privacy Policy",
            navigationClick = {}
        )
    }
    //endregion

}
