/*
 * Holds every field the email-linking screen shows; a new instance starts on email entry with
 * empty inputs, no errors and no loading.
 */
package com.telmevik.lagomvpn.link_email

data class EmailLinkViewState(
    val screenState: EmailLinkScreenState = EmailLinkScreenState.EMAIL_INPUT,
    val email: String = "",
    val emailError: Boolean = false,
    val errorMessage: String? = null,
    val code: String = "",
    val codeError: Boolean = false,
    val resendAvailableAt: Long = 0L,
    val isLoading: Boolean = false
)
