/*
 * Adds to ChatUIScope the two values the scoped Header reads: the current staff and a close
 * callback.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui

import com.telmevik.lagomvpn.online_chat_hde.ChatUIScope
import com.telmevik.lagomvpn.online_chat_hde.models.Staff

interface HeaderScope : ChatUIScope {
    val closeChat: () -> Unit
    val staff: Staff?
}
