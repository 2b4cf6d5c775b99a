/*
 * Holds shared composable lambdas for the cancel-info item. One is an emoji icon, and the other is
 * a sample CancelInfoItem that reuses that icon. Both are created once as companion properties
 * instead of on every call.
 */
package com.telmevik.lagomvpn.cancelsubscription.component

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ComposableSingletonsCancelInfoItem {
    companion object {
        /**
         * The emoji is rendered as plain Text, so it takes the surrounding text style rather than
         * an icon tint.
         */
        val fireEmojiIcon: @Composable() () -> Unit = @Composable {
            Text("🔥")
        }
        /**
         * Sample item with placeholder text; it shows fireEmojiIcon as its icon.
         */
        val cancelInfoItemPreview: @Composable() () -> Unit = @Composable {
            CancelInfoItem(
                icon = fireEmojiIcon,
                title = "Title goes here",
                description = "Description goes here. This is an example of a longer description that spans multiple lines.",
            )
        }
    }
}
