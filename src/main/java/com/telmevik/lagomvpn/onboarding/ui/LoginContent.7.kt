package com.telmevik.lagomvpn.onboarding.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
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
import com.telmevik.lagomvpn.uikit.MobileCodeInputField
import com.telmevik.lagomvpn.uikit.theme.app.getAppColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text16Regular
import com.telmevik.lagomvpn.uikit.theme.app.text24Medium
import com.telmevik.resources.R
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Code-entry step of the login flow: the OTP title and subtitle, the code field, the error text,
// the resend countdown and the effect that submits a complete code.
@Composable
private fun AllButtonsCodeInputContent(
    state: CodeInputState,
    isLoading: Boolean,
    onCodeChange: (String) -> Unit,
    onCodeSubmit: () -> Unit,
    onChangeEmail: () -> Unit,
    onResendCode: () -> Unit
) {
    var currentTime by remember { mutableLongStateOf(System.currentTimeMillis()) }
    val focusManager = LocalFocusManager.current

    // Ticks once a second so the resend countdown updates.
    LaunchedEffect(Unit) {
        while (isActive) {
            delay(1000L)
            currentTime = System.currentTimeMillis()
        }
    }

    // Clamp before dividing so a past deadline gives 0 rather than a negative count. Integer
    // division truncates: 90,999 ms left gives 90 s, shown as "01:30", and under one second left
    // already counts as 0.
    val remainingSeconds = (state.resendAvailableAt - currentTime).coerceAtLeast(0L) / 1000
    val canResend = remainingSeconds == 0L
    // Minutes are not capped at 59: 3,600 s shows as "60:00".
    val formattedTime = String.format(Locale.getDefault(), "%02d:%02d", remainingSeconds / 60, remainingSeconds % 60)

    AllButtonsStepContainer(onChangeEmail) {
        Text(
            text = stringResource(R.string.auth_otp_title),
            color = getAppColors().textPrimary,
            style = text24Medium
        )
        Text(
            text = stringResource(R.string.auth_otp_subtitle, state.currentEmail),
            color = getAppColors().textSecondary,
            style = text16Regular
        )
        MobileCodeInputField(
            modifier = Modifier.fillMaxWidth(),
            length = 6,
            value = state.code,
            onValueChange = onCodeChange,
            isError = state.error,
            enabled = !isLoading
        )
        if (state.error) {
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = state.errorMessage ?: stringResource(R.string.code_input_error),
                color = getAppColors().textNegative,
                textAlign = TextAlign.Center,
                style = text14Regular
            )
        }
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = canResend && !isLoading, onClick = { onResendCode() }),
            text = if (canResend) {
                stringResource(R.string.button_otp_resend)
            } else {
                stringResource(R.string.button_otp_resend_via, formattedTime)
            },
            color = if (canResend) getAppColors().textPrimary else getAppColors().textSecondary,
            textAlign = TextAlign.Center,
            style = text14Regular
        )
    }

    LaunchedEffect(state.code) {
        // The 6 must match the field length above. The effect restarts only when the code changes,
        // and codeSubmitted stops the same complete code from being submitted twice.
        if (state.code.length == 6 && !isLoading && !state.codeSubmitted) {
            // Focus is cleared before submitting so the field stops taking input.
            focusManager.clearFocus()
            onCodeSubmit()
        }
    }

    LaunchedEffect(state.error, state.code) {
        if (state.error) {
            if (state.code.isEmpty() && !state.codeSubmitted) {
                delay(200L)
            }
        }
    }
}
