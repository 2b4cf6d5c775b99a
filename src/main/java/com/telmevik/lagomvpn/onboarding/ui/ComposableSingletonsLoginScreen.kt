/*
 * Provides one composable that renders an alert snackbar and five previews of LoginScreenContent,
 * each kept as an object property so the same lambda instance is reused. Two previews show the
 * email screen and three show the code screen. They differ only in screenState, the two input
 * states and isLoading. Every callback argument is an empty lambda, so taps in a preview do
 * nothing and never change the state shown.
 */
package com.telmevik.lagomvpn.onboarding.ui

import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import com.telmevik.lagomvpn.onboarding.viewmodel.CodeInputState
import com.telmevik.lagomvpn.onboarding.viewmodel.EmailInputState
import com.telmevik.lagomvpn.onboarding.viewmodel.LoginScreenState
import com.telmevik.lagomvpn.uikit.CustomSnackbar
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.resources.R

// Shared composable lambdas for the login screen: the snackbar and the screen previews.
internal object ComposableSingletonsLoginScreenKt {
    /**
     * Takes the SnackbarData that a snackbar host supplies and passes it to CustomSnackbar
     * unchanged, so the message and any action come from whoever showed the snackbar. This lambda
     * only fixes the look: the inverse background, content and graphic color roles, and the
     * ic_alert icon. Because it is a single property, every host that uses it gets the same
     * styling.
     */
    internal val alertSnackbar: @Composable (SnackbarData) -> Unit =
        { snackbarData ->
            CustomSnackbar(
                snackbarData = snackbarData,
                containerColor = appColors.bgInverse,
                contentColor = appColors.textInverse,
                icon = painterResource(R.drawable.ic_alert),
                iconTint = appColors.graphicInverse,
            )
        }

    /**
     * Baseline for the email step: both input states are defaults and loading is off. A
     * CodeInputState is passed here too, so this call has the same shape as the code-screen
     * previews apart from its values. Arguments are named, so each of the fourteen callbacks stays
     * bound to its parameter even if LoginScreenContent reorders them, unlike the positional call
     * used for EmailInputContent.
     */
    internal val emailInputPreview: @Composable () -> Unit =
        {
            LoginScreenContent(
                screenState = LoginScreenState.EMAIL_INPUT,
                emailInputState = EmailInputState(),
                codeInputState = CodeInputState(),
                isLoading = false,
                onEmailChange = {},
                onEmailSubmit = {},
                onSkipClick = {},
                onSupportClick = {},
                onWhyEmailClick = {},
                onTelegramClick = {},
                onCodeChange = {},
                onResendCode = {},
                onGoogleClick = {},
                onCodeSubmit = {},
                onTermsOfUseClicked = {},
                onPrivacyPolicyClicked = {},
                onYandexClick = {},
                onChangeEmail = {},
            )
        }

    /**
     * isError = true with a fixed errorMessage shows this literal text under the field,
     * joined from two pieces. The email field starts prefilled.
     */
    internal val emailInputErrorPreview: @Composable () -> Unit =
        {
            LoginScreenContent(
                screenState = LoginScreenState.EMAIL_INPUT,
                emailInputState =
                    EmailInputState(
                        email = "test@example.com",
                        isError = true,
                        errorMessage =
                            "Code already sent recently. Please wait " +
                                "30 seconds.",
                    ),
                codeInputState = CodeInputState(),
                isLoading = false,
                onEmailChange = {},
                onEmailSubmit = {},
                onSkipClick = {},
                onSupportClick = {},
                onWhyEmailClick = {},
                onTelegramClick = {},
                onCodeChange = {},
                onResendCode = {},
                onGoogleClick = {},
                onCodeSubmit = {},
                onTermsOfUseClicked = {},
                onPrivacyPolicyClicked = {},
                onYandexClick = {},
                onChangeEmail = {},
            )
        }

    /**
     * resendAvailableAt is an absolute clock time. The lambda body reruns on every composition
     * without remember, so each recomposition moves the deadline to 55 s from that moment. For
     * example, now = 1_000_000 gives 1_055_000. Code "12" shows a partly typed code.
     */
    internal val codeInputPreview: @Composable () -> Unit =
        {
            LoginScreenContent(
                screenState = LoginScreenState.CODE_INPUT,
                emailInputState = EmailInputState(),
                codeInputState =
                    CodeInputState(
                        code = "12",
                        currentEmail = "user@mail.example",
                        resendAvailableAt = System.currentTimeMillis() + 55_000L,
                    ),
                isLoading = false,
                onEmailChange = {},
                onEmailSubmit = {},
                onSkipClick = {},
                onSupportClick = {},
                onWhyEmailClick = {},
                onTelegramClick = {},
                onCodeChange = {},
                onResendCode = {},
                onGoogleClick = {},
                onCodeSubmit = {},
                onTermsOfUseClicked = {},
                onPrivacyPolicyClicked = {},
                onYandexClick = {},
                onChangeEmail = {},
            )
        }

    /**
     * Shows a complete four-character code with the resend deadline set 15_000 ms after the moment
     * of composition. For example, now = 1_000_000 gives resendAvailableAt = 1_015_000, a shorter
     * wait than the 55 s in codeInputPreview. Like that preview, it reads the clock inside the
     * lambda without remember, so each recomposition pushes the deadline forward again. Loading
     * stays off and error is not passed, so this preview differs from codeInputErrorPreview only
     * in those two fields and the deadline.
     */
    internal val codeInputFilledPreview: @Composable () -> Unit =
        {
            LoginScreenContent(
                screenState = LoginScreenState.CODE_INPUT,
                emailInputState = EmailInputState(),
                codeInputState =
                    CodeInputState(
                        code = "1234",
                        currentEmail = "user@mail.example",
                        resendAvailableAt = System.currentTimeMillis() + 15_000L,
                    ),
                isLoading = false,
                onEmailChange = {},
                onEmailSubmit = {},
                onSkipClick = {},
                onSupportClick = {},
                onWhyEmailClick = {},
                onTelegramClick = {},
                onCodeChange = {},
                onResendCode = {},
                onGoogleClick = {},
                onCodeSubmit = {},
                onTermsOfUseClicked = {},
                onPrivacyPolicyClicked = {},
                onYandexClick = {},
                onChangeEmail = {},
            )
        }

    /**
     * resendAvailableAt = 0L lies before any current clock value, so the resend deadline has already
     * passed. Together with error and isLoading = true, this shows a failed code
     * while loading is on.
     */
    internal val codeInputErrorPreview: @Composable () -> Unit =
        {
            LoginScreenContent(
                screenState = LoginScreenState.CODE_INPUT,
                emailInputState = EmailInputState(),
                codeInputState =
                    CodeInputState(
                        code = "1234",
                        error = true,
                        currentEmail = "user@mail.example",
                        resendAvailableAt = 0L,
                    ),
                isLoading = true,
                onEmailChange = {},
                onEmailSubmit = {},
                onSkipClick = {},
                onSupportClick = {},
                onWhyEmailClick = {},
                onTelegramClick = {},
                onCodeChange = {},
                onResendCode = {},
                onGoogleClick = {},
                onCodeSubmit = {},
                onTermsOfUseClicked = {},
                onPrivacyPolicyClicked = {},
                onYandexClick = {},
                onChangeEmail = {},
            )
        }
}
