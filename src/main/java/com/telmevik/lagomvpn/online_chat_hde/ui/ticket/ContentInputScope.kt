package com.telmevik.lagomvpn.online_chat_hde.ui.ticket

import com.telmevik.lagomvpn.online_chat_hde.ChatUIScope

/**
 * Hoisted state for the content field: its value and change callback.
 */
interface ContentInputScope : ChatUIScope {

    /** Content of email */
    val content: String

    /** Function that reacts to content change event */
    val onContentChange: (String) -> Unit

    /** Shows error message below content field */
    val showEmptyContentError: Boolean
}
