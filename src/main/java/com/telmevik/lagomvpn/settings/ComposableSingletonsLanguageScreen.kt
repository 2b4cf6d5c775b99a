/*
 * Holds two fixed gap items for a lazy list, each created once in the object and shared by every
 * use.
 */
package com.telmevik.lagomvpn.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing

@Suppress("MagicNumber")
object ComposableSingletonsLanguageScreen {
    /**
     * Typed with a LazyItemScope receiver, so it can be passed directly as the content of a
     * LazyListScope item call.
     */
    internal val largeSpacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(AppSpacing.spacing06))
    }

    /**
     * Matches largeSpacerItem except for its smaller spacing02 height.
     */
    internal val smallSpacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(AppSpacing.spacing02))
    }
}
