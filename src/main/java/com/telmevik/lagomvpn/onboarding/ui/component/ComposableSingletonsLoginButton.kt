/*
 * Holds composable preview lambdas for the Telegram, Google and generic login buttons, each kept
 * as a single object property with an empty click handler and enabled set to true.
 */
package com.telmevik.lagomvpn.onboarding.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.telmevik.resources.R

/**
 * Preview content for the login buttons.
 */
internal object ComposableSingletonsLoginButton {
    val telegramButtonPreview: @Composable () -> Unit = {
        TelegramButton(onClick = { }, enabled = true)
    }

    val googleButtonPreview: @Composable () -> Unit = {
        GoogleButton(onClick = { }, enabled = true)
    }

    /**
     * Arguments are passed by position in LoginButton's parameter order, and the "Test" tag lets a
     * UI test locate this node.
     */
    val loginButtonPreview: @Composable () -> Unit = {
        LoginButton(
            { },
            true,
            R.string.button_auth_telegram,
            R.drawable.telegram_icon,
            modifier = Modifier.testTag("Test")
        )
    }
}
