package com.telmevik.lagomvpn.online_chat_hde.ui.ticket

import com.telmevik.lagomvpn.online_chat_hde.ChatUIScope

/**
 * Email field state; empty and incorrect email errors are separate flags.
 */
interface EmailInputScope : ChatUIScope {

    /** Content of email */
    val email: String

    /** Function that reacts to email change event */
    val onEmailChange: (String) -> Unit

    /** Shows error message below missed email field */
    val showEmptyEmailError: Boolean

    /** Shows error message below incorrect (invalid) email field */
    val showIncorrectEmailError: Boolean
}
