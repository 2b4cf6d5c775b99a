/*
 * Renders a two-step screen for linking or changing an account email: first an email form, then a
 * six-digit code entry with a resend countdown. EmailLinkScreen collects the view model's state
 * and turns user events into view model calls. EmailLinkContent picks the step from
 * state.screenState and passes plain values and callbacks down to the two private step
 * composables. All persistent state lives in the view model. The code step keeps only a local
 * clock, ticking once a second, to derive the countdown, and it submits by itself once the code
 * reaches six characters.
 */
package com.telmevik.lagomvpn.link_email

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.telmevik.lagomvpn.uikit.EmailTextField
import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.LagomLoader
import com.telmevik.lagomvpn.uikit.LagomTitleToolbar
import com.telmevik.lagomvpn.uikit.LoginFormTitle
import com.telmevik.lagomvpn.uikit.MobileCodeInputField
import com.telmevik.lagomvpn.uikit.modifiers.debouncedClickable
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text16Regular
import com.telmevik.lagomvpn.uikit.theme.app.text18Medium
import com.telmevik.resources.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import org.koin.androidx.compose.koinViewModel
import java.util.Locale

/**
 * isChange chooses the flow's strings further down and is handed back to onGoToProfile once
 * verification succeeds. Back navigation goes through viewModel.onBackPressed, which is given
 * onBackClick, so the view model decides when or whether the caller's back action runs.
 */
@Composable
fun EmailLinkScreen(
    isChange: Boolean,
    viewModel: EmailLinkViewModel = koinViewModel(),
    onBackClick: () -> Unit,
    onGoToProfile: (Boolean) -> Unit,
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // screen shows the latest state again when it becomes visible.
    val state by viewModel.viewState.collectAsStateWithLifecycle()

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // onContinue and onResendCode both call requestEmailChange, so a resend repeats the same
        // request that produced the first code.
        EmailLinkContent(
            state = state,
            isChangeFlow = isChange,
            onBackClick = { viewModel.onBackPressed(onBackClick) },
            onEmailChange = { viewModel.onEmailChange(it) },
            onCodeChange = { viewModel.onCodeChange(it) },
            onContinue = { viewModel.requestEmailChange() },
            onCodeSubmit = { viewModel.verifyEmailChange { onGoToProfile(isChange) } },
            onResendCode = { viewModel.requestEmailChange() }
        )
        // The loader is declared after the content in the same Box, so it is drawn on top of
        // whichever step is showing.
        if (state.isLoading) {
            LagomLoader()
        }
    }
}

/**
 * Stateless: everything comes from state and the callbacks, which lets the preview below drive it
 * with a hand-built EmailLinkViewState.
 */
@Composable
fun EmailLinkContent(
    state: EmailLinkViewState,
    isChangeFlow: Boolean,
    onBackClick: () -> Unit,
    onEmailChange: (String) -> Unit,
    onCodeChange: (String) -> Unit,
    onContinue: () -> Unit,
    onCodeSubmit: () -> Unit,
    onResendCode: () -> Unit
) {
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // Keyed on the focus manager and keyboard controller, so the lambda is rebuilt only when those
    // change. The forced clearFocus(true) plus hide() closes the keyboard before the continue or
    // submit callback runs. keyboardController may be null, hence the safe call.
    val clearFocus = remember(focusManager, keyboardController) {
        {
            focusManager.clearFocus(true)
            keyboardController?.hide()
        }
    }

    // Scaffold for Padding purposes
    Scaffold(
        topBar = {
            // Back Button
            LagomTitleToolbar(
                onBackClick = onBackClick,
            )
        },
        containerColor = appColors.bgPrimary,
        contentWindowInsets = WindowInsets(0)
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(horizontal = AppSpacing.spacing09)
                .imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // An exhaustive when over the enum, so adding a screen state requires a new branch
            // here.
            when (state.screenState) {
                EmailLinkScreenState.EMAIL_INPUT -> EmailInputContent(
                    email = state.email,
                    onEmailChange = onEmailChange,
                    emailError = state.emailError,
                    errorMessage = state.errorMessage,
                    isLoading = state.isLoading,
                    isChangeFlow = isChangeFlow,
                    onContinue = {
                        clearFocus()
                        onContinue()
                    }
                )

                EmailLinkScreenState.CODE_INPUT -> CodeVerificationContent(
                    email = state.email,
                    code = state.code,
                    isChangeFlow = isChangeFlow,
                    onCodeChange = onCodeChange,
                    codeError = state.codeError,
                    isLoading = state.isLoading,
                    resendAvailableAt = state.resendAvailableAt,
                    onCodeSubmit = {
                        clearFocus()
                        onCodeSubmit()
                    },
                    onResendCode = onResendCode
                )
            }
        }
    }
}

@Composable
private fun EmailInputContent(
    email: String,
    onEmailChange: (String) -> Unit,
    emailError: Boolean,
    errorMessage: String?,
    isLoading: Boolean,
    isChangeFlow: Boolean,
    onContinue: () -> Unit,
) {
    val title =
        if (isChangeFlow) R.string.email_step1_title else R.string.email_step1_title
    val subtitle = if (isChangeFlow) {
        R.string.auth_email_subtitle
    } else {
        R.string.auth_email_subtitle
    }

    // Header
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppSpacing.spacing08),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Title and subtitle
        LoginFormTitle(
            title = stringResource(title),
            subtitle = stringResource(subtitle),
            titleStyle = text18Medium,
            subtitleStyle = text16Regular,
            modifier = Modifier.padding(bottom = AppSpacing.spacing08)
        )

        // Email input field
        EmailTextField(
            email = email,
            onEmailChange = onEmailChange,
            emailError = emailError,
            errorMessage = errorMessage,
            enabled = !isLoading,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppSpacing.spacing06, bottom = AppSpacing.spacing05)
        )
    }

    // The button sits in the outer Column below the header, not inside it. The onContinue it
    // receives already clears focus before forwarding the click.
    LagomButton(
        modifier = Modifier.fillMaxWidth(),
        text = stringResource(R.string.button_continue),
        onClick = onContinue
    )
}

/**
 * resendAvailableAt is a wall-clock time in milliseconds compared against
 * System.currentTimeMillis(). The countdown is recomputed on every recomposition, not stored.
 */
@Composable
private fun CodeVerificationContent(
    email: String,
    code: String,
    isChangeFlow: Boolean,
    onCodeChange: (String) -> Unit,
    codeError: Boolean,
    isLoading: Boolean,
    resendAvailableAt: Long, // absolute timestamp
    onCodeSubmit: () -> Unit,
    onResendCode: () -> Unit
) {
    // Determine strings depending on flow (change vs add)
    val titleRes =
        if (isChangeFlow) R.string.email_step2_title else R.string.email_step2_title // reuse for change flow
    // Both subtitle resources are formatted with the email as their argument in LoginFormTitle
    // below.
    val subtitleRes = if (isChangeFlow) {
        R.string.change_email_subtitle
    } else {
        R.string.link_email_subtitle
    }

    // Remaining seconds computed from absolute target time
    var currentTime by remember { mutableLongStateOf(System.currentTimeMillis()) }

    // Timer effect that updates every second
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it starts once and is not restarted when
        // resendAvailableAt changes. A new target still shows on the next tick because remaining
        // is derived from it on each recomposition. The loop stops when the composable leaves
        // composition, because the coroutine is cancelled and delay throws.
        while (isActive) {
            delay(1000)
            currentTime = System.currentTimeMillis()
        }
    }

    // Integer division truncates. For example, 61500 ms left gives 61 s, then minutes 1 and
    // seconds 1, shown as "01:01". Under 1000 ms left, or a target already passed (clamped to 0 by
    // coerceAtLeast), gives 0, which makes canResend true.
    val remaining = ((resendAvailableAt - currentTime).coerceAtLeast(0L)) / 1000
    val canResend = remaining == 0L
    val minutes = remaining / 60
    val seconds = remaining % 60
    // %02d pads each part to two digits, so 5 minutes 7 seconds shows as "05:07".
    val timerText = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)

    // Header
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppSpacing.spacing08),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Title and subtitle
        LoginFormTitle(
            title = stringResource(titleRes),
            subtitle = stringResource(subtitleRes, email),
            titleStyle = text18Medium,
            subtitleStyle = text16Regular,
            modifier = Modifier.padding(bottom = AppSpacing.spacing08)
        )

        // 6-digit code input
        MobileCodeInputField(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppSpacing.spacing06, bottom = AppSpacing.spacing05),
            codeLength = 6,
            value = code,
            onValueChange = onCodeChange,
            error = codeError,
            enabled = !isLoading
        )

        // The error line has a fixed 51 dp height with the text centred vertically, the same as
        // the resend row below.
        if (codeError) Text(
            modifier = Modifier
                .fillMaxWidth()
                .height(height = 51.dp)
                .wrapContentHeight(Alignment.CenterVertically),
            text = stringResource(R.string.code_input_error),
            color = appColors.textNegative,
            textAlign = TextAlign.Center,
            style = text14Regular
        )

        // Resend button / timer
        val resendText = if (canResend) stringResource(R.string.button_otp_resend)
        else stringResource(R.string.button_otp_resend_via, timerText)
        // Clicks are accepted only when the countdown has reached zero and no request is loading.
        // Otherwise the row shows the resend-via label with timerText and ignores taps.
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .height(height = 51.dp)
                .debouncedClickable(
                    enabled = canResend && !isLoading,
                    onClick = onResendCode,
                )
                .wrapContentHeight(Alignment.CenterVertically),
            text = resendText,
            color = appColors.textSecondary,
            textAlign = TextAlign.Center,
            style = text14Regular
        )
    }

    // Auto-submit when code is full
    LaunchedEffect(code) {
        // The effect reruns whenever code changes. isLoading is not a key, so the value read is
        // the one from the composition in which code changed. Submission needs exactly six
        // characters. The effect also fires on first composition, so a code already six long at
        // that point is submitted again.
        if (code.length == 6 && !isLoading) {
            onCodeSubmit()
        }
    }
}

// ── Previews ───────────────────────────────────────────────────────────────────

@Composable
@Preview(showBackground = true, name = "Email — no prefill (add flow)")
private fun EmailLinkEmailInputPreview() {
    // Only screenState and email are set on EmailLinkViewState. Every other field takes its
    // default, and all callbacks are no-ops.
    AppTheme {
        EmailLinkContent(
            state = EmailLinkViewState(
                screenState = EmailLinkScreenState.EMAIL_INPUT,
                email = "",
            ),
            isChangeFlow = false,
            onBackClick = {},
            onEmailChange = {},
            onCodeChange = {},
            onContinue = {},
            onCodeSubmit = {},
            onResendCode = {},
        )
    }
}
