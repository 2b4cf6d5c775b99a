/*
 * Context for a rating dialog: submit receives the rate and the comment text, alongside maximum
 * values for each.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat

import com.telmevik.lagomvpn.online_chat_hde.ChatUIScope

interface RateChatScope : ChatUIScope {
    val onCancel: () -> Unit
    val format: String
    val onSubmit: (Int, String) -> Unit
    val maxRate: Int
    val maxRateCommentLength: Int
}
