/*
 * Holds the close icon and two preview lambdas for WhitelistExplainerScreen as singleton values.
 * The icon scales its drawable to 20 dp, tints it with the theme's secondary graphic color, and
 * passes no content description.
 */
package com.telmevik.lagomvpn.ui.content

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.resources.R

/**
 * Both previews pass two matching booleans and three empty callbacks, so any interaction in them
 * does nothing.
 */
@Suppress("ktlint")
internal object ComposableSingletonsWhitelistExplainerScreen {
    // Close icon content.
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_close_12_dp),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = appColors.graphicSecondary,
        )
    }

    // Preview content: screen in its off state.
    internal val freePreview: @Composable () -> Unit = {
        WhitelistExplainerScreen(false, false, {}, {}, {})
    }

    // Preview content: screen in its on state.
    internal val proPreview: @Composable () -> Unit = {
        WhitelistExplainerScreen(true, true, {}, {}, {})
    }
}
