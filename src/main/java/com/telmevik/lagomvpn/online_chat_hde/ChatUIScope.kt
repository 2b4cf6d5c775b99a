/*
 * Lets implementers expose a ChatUIConfig through one read-only ui property.
 */
package com.telmevik.lagomvpn.online_chat_hde

import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfig

interface ChatUIScope {
    val ui: ChatUIConfig
}
