/*
 * Shared compile-time string constants naming the chat and image routes.
 */
package com.telmevik.lagomvpn.online_chat_hde

object ChatRoutes {
    const val CHAT = "chat"
    const val IMAGE = "image"
}
