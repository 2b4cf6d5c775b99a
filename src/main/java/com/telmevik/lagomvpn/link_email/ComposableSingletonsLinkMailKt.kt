/*
 * Holds a composable lambda that renders EmailLinkContent in its initial, empty email-input state
 * for previewing.
 */
package com.telmevik.lagomvpn.link_email

import androidx.compose.runtime.Composable

/**
 * The boolean and six no-op lambdas are passed by position, so their order must match
 * EmailLinkContent's parameter list.
 */
@Suppress("unused")
internal object ComposableSingletonsLinkMailKt {
    // Preview content: empty email input step with no-op callbacks.
    @Suppress("LambdaName")
    val emailInputPreview: @Composable () -> Unit = {
        EmailLinkContent(
            EmailLinkViewState(
                screenState = EmailLinkScreenState.EMAIL_INPUT,
                email = "",
                isLoading = false
            ),
            false,
            {},
            {},
            {},
            {},
            {},
            {}
        )
    }
}
