package com.telmevik.lagomvpn.support

import com.telmevik.lagomvpn.online_chat_hde.core.ChatHDE

import kotlinx.coroutines.flow.StateFlow

object SupportUnreadMessagesCount {
    /**
     * Each read goes back to ChatHDE, and nothing is cached here.
     */
    val state: StateFlow<Int>
        get() = ChatHDE.getUnreadMessagesCountOrZero()
}
