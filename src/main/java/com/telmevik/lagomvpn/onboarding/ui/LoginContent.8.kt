package com.telmevik.lagomvpn.onboarding.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.telmevik.lagomvpn.onboarding.viewmodel.CodeInputState
import com.telmevik.lagomvpn.uikit.LoginFormTitle
import com.telmevik.lagomvpn.uikit.MobileCodeInputField
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.resources.R
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@Composable
private fun CodeInputContent(
    state: CodeInputState,
    isLoading: Boolean,
    onCodeChange: (String) -> Unit,
    onCodeSubmit: () -> Unit,
    onChangeEmail: () -> Unit,
    onResendCode: () -> Unit
) {
    // Holding the clock in state is what makes the countdown recompose each time the ticker below
    // writes to it.
    var currentTime by remember { mutableLongStateOf(System.currentTimeMillis()) }
    val focusManager = LocalFocusManager.current

    // Ticks once a second so the resend countdown stays current
    LaunchedEffect(Unit) {
        // The loop ends when this composable leaves composition and the effect's coroutine is
        // cancelled.
        while (isActive) {
            delay(1000)
            currentTime = System.currentTimeMillis()
        }
    }

    // Integer division truncates, so 90,999 ms left shows as 90 s, "01:30", and resend unlocks
    // once under 1,000 ms remain. A past resendAvailableAt clamps to 0 rather than going negative.
    val remainingSeconds = (state.resendAvailableAt - currentTime).coerceAtLeast(0L) / 1000
    val canResend = remainingSeconds == 0L
    val timerDisplay = String.format(Locale.getDefault(), "%02d:%02d", remainingSeconds / 60, remainingSeconds % 60)

    LoginFormTitle(
        title = stringResource(R.string.auth_otp_title),
        subtitle = stringResource(R.string.auth_otp_subtitle, state.currentEmail)
    )

    Text(
        text = stringResource(R.string.settings_mail_linked),
        modifier = Modifier
            .clickable(enabled = !isLoading) { onChangeEmail() }
            .padding(top = AppSpacing.spacing03, bottom = AppSpacing.spacing06),
        color = appColors.bgAccent,
        style = text14Regular
    )

    // This length must stay equal to the 6 checked in the auto-submit effect.
    MobileCodeInputField(
        Modifier.padding(vertical = AppSpacing.spacing06),
        6,
        state.code,
        onCodeChange,
        state.error,
        !isLoading
    )

    if (state.error) {
        Text(
            text = state.errorMessage ?: stringResource(R.string.code_input_error),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppSpacing.spacing03),
            color = appColors.textNegative,
            textAlign = TextAlign.Center,
            style = text14Regular
        )
    }

    Text(
        text = if (canResend) {
            stringResource(R.string.button_otp_resend)
        } else {
            stringResource(R.string.button_otp_resend_via, timerDisplay)
        },
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = canResend && !isLoading) { onResendCode() }
            .padding(vertical = AppSpacing.spacing06),
        color = if (canResend) appColors.textPrimary else appColors.textSecondary,
        textAlign = TextAlign.Center,
        style = text14Regular
    )

    // Submits automatically once all six digits are entered
    LaunchedEffect(state.code) {
        // The codeSubmitted guard stops a second submit for the same code. isLoading is read when
        // the code changes, so digits typed during a request are not sent.
        if (state.code.length == 6 && !isLoading && !state.codeSubmitted) {
            focusManager.clearFocus()
            onCodeSubmit()
        }
    }

    LaunchedEffect(state.error, state.code) {
        if (state.error && state.code.isEmpty() && !state.codeSubmitted) {
            delay(200)
        }
    }
}
