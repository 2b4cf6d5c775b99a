package com.telmevik.lagomvpn.online_chat_hde.ui.ticket

import com.telmevik.lagomvpn.online_chat_hde.ChatUIScope

/**
 * Hoisted state for the name field: value, change callback and error flag.
 */
interface NameInputScope : ChatUIScope {

    /** Content of name field */
    val name: String

    /** Function that reacts to name change event */
    val onNameChange: (String) -> Unit

    /** Shows error message below name input field */
    val showNameError: Boolean
}
