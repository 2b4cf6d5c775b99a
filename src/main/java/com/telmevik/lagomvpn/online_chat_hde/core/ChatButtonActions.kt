package com.telmevik.lagomvpn.online_chat_hde.core

import com.telmevik.lagomvpn.online_chat_hde.models.ChatButton

class ChatButtonActions {
    private val handlers = mutableMapOf<String, (ChatButton) -> Unit>()
    private var fallback: ((ChatButton) -> Unit)? = null

    /** Register or replace handler for a specific button 'type' */
    fun on(type: String, handler: (ChatButton) -> Unit) {
        handlers[type] = handler
    }

    /** Remove a handler */
    fun remove(type: String) {
        handlers.remove(type)
    }

    /** Default fallback if no handler matches */
    fun onFallback(handler: (ChatButton) -> Unit) {
        fallback = handler
    }

    /** True if a handler exists for that 'type' */
    fun hasHandler(type: String): Boolean = handlers.containsKey(type)

    /** Dispatch: exact handler or fallback */
    fun handle(button: ChatButton) {
        // A registered handler always wins, because its Unit result stops the elvis. The fallback
        // runs only for unknown types. With neither, the button is silently ignored.
        handlers[button.type]?.invoke(button) ?: fallback?.invoke(button)
    }
}
