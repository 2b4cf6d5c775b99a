/*
 * Pairs any key with an integer offset, compared by value.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat

data class Anchor(
    val key: Any,
    val offset: Int
)
