/*
 * Keeps a preview composable that stacks two WhitelistAutoAccessItem instances in a full-width
 * column, padded and spaced by 16 dp, so both configurations can be seen together.
 */
package com.telmevik.lagomvpn.ui.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("ktlint")
internal object ComposableSingletonsWhitelistAutoAccessItem {
    // Preview content: the item in its off and on states.
    internal val offAndOnPreview: @Composable () -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The callbacks are empty, so tapping in the preview changes nothing; the literal
            // flags fix the shown state.
            WhitelistAutoAccessItem(
                isPro = false,
                checked = false,
                onCheckedChange = {},
                onInfoClick = {},
            )
            // Both flags differ from the first item at once, so isPro and checked never vary
            // separately here.
            WhitelistAutoAccessItem(
                isPro = true,
                checked = true,
                onCheckedChange = {},
                onInfoClick = {},
            )
        }
    }
}
