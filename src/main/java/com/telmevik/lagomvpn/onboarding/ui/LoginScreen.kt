/*
 * Drives the login flow: it collects LoginViewModel state and renders it, wires every user gesture
 * to a ViewModel call (most gestures log an analytics event first), and turns one-shot ViewModel
 * actions into navigation callbacks. LoginScreen is the stateful part. It forwards the navigation
 * flags, fires tracking effects on state transitions, registers the Yandex activity-result
 * launcher and hosts the bottom sheets and the snackbar. LoginScreenContent holds no ViewModel and
 * picks one of two layouts from an experiment flag plus one saveable local flag, then overlays a
 * loader. The previews render LoginScreenContent with fixed states and no-op callbacks.
 */
package com.telmevik.lagomvpn.onboarding.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.telmevik.lagomvpn.auth.data.YandexSignInHelper
import com.telmevik.lagomvpn.onboarding.ui.component.EmailErrorBottomSheet
import com.telmevik.lagomvpn.onboarding.ui.component.WhyEmailBottomSheet
import com.telmevik.lagomvpn.onboarding.viewmodel.CodeInputState
import com.telmevik.lagomvpn.onboarding.viewmodel.EmailInputState
import com.telmevik.lagomvpn.onboarding.viewmodel.LoginAction
import com.telmevik.lagomvpn.onboarding.viewmodel.LoginScreenState
import com.telmevik.lagomvpn.onboarding.viewmodel.LoginViewModel
import com.telmevik.lagomvpn.remote_config.data.model.PromoBannerPlacementConfig
import com.telmevik.lagomvpn.uikit.custom_widgets.GradientBackground
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.varioqub.ExperimentManager
import com.yandex.authsdk.YandexAuthLoginOptions
import com.yandex.authsdk.YandexAuthResult
import org.koin.compose.viewmodel.koinViewModel

/**
 * Stateful entry point that owns the ViewModel binding. The only state it keeps itself is the
 * snackbar host and the Yandex launcher. Everything else is read from viewModel.viewState and
 * passed down as plain values and lambdas.
 */
@Composable
fun LoginScreen(
    flowType: String,
    postPaid: Boolean,
    profileShare: Boolean,
    postPaywall: Boolean = false,
    isMandatoryLoginCohort: Boolean,
    viewModel: LoginViewModel = koinViewModel(),
    onPrivacyPolicyClicked: () -> Unit,
    onTermsOfUseClicked: () -> Unit,
    onNavigateBack: () -> Unit,
    onNavigateToSupport: () -> Unit,
    onNavigateToMain: () -> Unit,
    onAuthSuccess: () -> Unit = {},
) {
    // State is collected only while the lifecycle is at least STARTED, so updates emitted while
    // the screen is in the background are picked up when it returns.
    val state by viewModel.viewState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val snackbarHostState = remember { SnackbarHostState() }

    // The SDK is created once per composition and reused. Its contract is handed to the launcher
    // below, so the same SDK instance both starts the Yandex flow and parses its result.
    val sdk = remember { YandexSignInHelper.createSdk(context) }
    val contract = sdk.contract
    // The callback is remembered per ViewModel so the launcher keeps a stable reference. The
    // helper extracts the access token from the raw YandexAuthResult, and only that extracted
    // value reaches the ViewModel.
    val onYandexResult =
        remember(viewModel) {
            { result: YandexAuthResult ->
                viewModel.onYandexResult(
                    YandexSignInHelper.extractAccessToken(result)
                )
            }
        }
    // Registration happens unconditionally during composition, as activity-result launchers
    // require. The launcher is only used later, from onYandexClick.
    val yandexLauncher = rememberLauncherForActivityResult(contract, onYandexResult)

    // Сообщаем ViewModel флаг postPaid.
    LaunchedEffect(postPaid) {
        // Each of these three effects reruns only when its own key changes. The ViewModel
        // therefore receives the flag on first composition and after every change, not on every
        // recomposition.
        viewModel.setPostPaid(postPaid)
    }
    // Сообщаем ViewModel, пришёл ли профиль с шары (profileShare).
    LaunchedEffect(profileShare) {
        viewModel.setProfileShare(profileShare)
    }
    // Сообщаем ViewModel, пришёл ли пользователь с пост-пэйвола.
    LaunchedEffect(postPaywall) {
        viewModel.setPostPaywall(postPaywall)
    }

    // The effect is keyed on the screen state, so each transition logs one appear event. For
    // example, EMAIL_INPUT then CODE_INPUT then back to EMAIL_INPUT (via change email) logs the
    // main screen twice and the code screen once.
    LaunchedEffect(state.screenState) {
        when (state.screenState) {
            LoginScreenState.EMAIL_INPUT -> viewModel.trackMainScreenAppear(flowType)
            LoginScreenState.CODE_INPUT -> viewModel.trackCodeScreenAppear()
        }
    }

    // The effect reruns on every change of isLoading but only tracks the false-to-true edge. A
    // true-to-false change reruns the block and does nothing.
    LaunchedEffect(state.isLoading) {
        if (state.isLoading) {
            viewModel.trackLoaderAppear()
        }
    }

    LaunchedEffect(state.isAuthenticated) {
        if (state.isAuthenticated) {
            // Focus is cleared before leaving so the keyboard from the email or code field is
            // dismissed. onAuthSuccess defaults to a no-op when the caller passes nothing.
            focusManager.clearFocus()
            onAuthSuccess()
        }
    }

    // Перенаправляем на страницу поддержки после обработки диплинка
    LaunchedEffect(state.supportUrl) {
        if (state.supportUrl != null) {
            // Only the non-null presence of supportUrl is used here. The URL itself is not passed
            // on. onDeeplinkHandled runs after navigating, presumably so that a later non-null
            // value counts as a new key and triggers navigation again.
            onNavigateToSupport()
            viewModel.onDeeplinkHandled()
        }
    }

    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it starts once when LoginScreen enters composition and
        // is cancelled when it leaves. The snackbar host is handed to the ViewModel so it can post
        // messages itself.
        viewModel.observeAuthEvents(snackbarHostState)
    }

    LaunchedEffect(Unit) {
        // collect suspends for as long as the actions flow is active. For that reason it has its
        // own effect and nothing else is placed after it in the same block.
        viewModel.actions.collect { action ->
            when (action) {
                LoginAction.NavigateBack -> onNavigateBack()
                LoginAction.NavigateToMain -> onNavigateToMain()
            }
        }
    }

    val loginPromo = state.loginPromo

    // Children stack in declaration order, so the snackbar host, added last, draws above the
    // screen content.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        LoginScreenContent(
            screenState = state.screenState,
            emailInputState = state.emailInputState,
            isMandatoryLoginCohort = isMandatoryLoginCohort,
            codeInputState = state.codeInputState,
            isLoading = state.isLoading,
            onEmailChange = remember(viewModel) { { viewModel.onEmailChange(it) } },
            onCodeChange = remember(viewModel) { { viewModel.onCodeChange(it) } },
            onEmailSubmit = remember(viewModel, state) {
                {
                    // This lambda and onSkipClick are re-remembered whenever state changes,
                    // because both read state.emailInputState. If they were keyed only on
                    // viewModel, they would keep using the email and profileShare values from the
                    // first composition.
                    viewModel.trackContinueButtonTap()
                    viewModel.onEmailSubmit(state.emailInputState.email)
                }
            },
            onWhyEmailClick = remember(viewModel) { { viewModel.showWhyEmailSheet() } },
            onCodeSubmit = remember(viewModel) {
                {
                    // The submit, change-email and resend handlers all log the tap before calling
                    // the action, so the event is recorded even if the action immediately changes
                    // state.
                    viewModel.trackContinueButtonTap()
                    viewModel.onCodeSubmit()
                }
            },
            onChangeEmail = remember(viewModel) {
                {
                    viewModel.trackChangeMailButtonTap()
                    viewModel.onChangeEmail()
                }
            },
            onResendCode = remember(viewModel) {
                {
                    viewModel.trackSendNewCodeButtonTap()
                    viewModel.onResendCode()
                }
            },
            onTelegramClick = remember(viewModel, context) {
                {
                    // The string passed to trackOAuthButtonTap labels the provider in analytics.
                    // Telegram and Google are handled inside the ViewModel using the Android
                    // context.
                    viewModel.trackOAuthButtonTap("telegram")
                    viewModel.onTelegramClick(context)
                }
            },
            onGoogleClick = remember(viewModel, context) {
                {
                    viewModel.trackOAuthButtonTap("google")
                    viewModel.onGoogleClick(context)
                }
            },
            onYandexClick = remember(viewModel, yandexLauncher) {
                {
                    // Yandex is the only provider started from this composable, because its result
                    // must come back through the activity-result launcher registered above and
                    // then through onYandexResult.
                    viewModel.trackOAuthButtonTap("yandex")
                    // The Yandex flow is launched with default login options.
                    yandexLauncher.launch(YandexAuthLoginOptions())
                }
            },
            onSupportClick = remember(viewModel) { { viewModel.onSupportClick() } },
            onSkipClick = remember(viewModel, state) {
                {
                    viewModel.trackSkipButtonTap()
                    // Skip sends the profileShare value stored in the email input state, not the
                    // profileShare parameter of LoginScreen. That state value is expected to hold
                    // what setProfileShare sent earlier.
                    viewModel.onSkipClick(state.emailInputState.profileShare)
                }
            },
            loginPromo = loginPromo,
            onPrivacyPolicyClicked = onPrivacyPolicyClicked,
            onTermsOfUseClicked = onTermsOfUseClicked
        )

        // The sheet is visible exactly while emailInputState.isError is true, and dismissing it
        // goes through the ViewModel. Telegram availability is read from ExperimentManager on each
        // recomposition. The Telegram tap here logs the same "telegram" label as the main button.
        EmailErrorBottomSheet(
            isVisible = state.emailInputState.isError,
            onDismissRequest = remember(viewModel) { { viewModel.onEmailErrorDismissed() } },
            isTelegramAuthAvailable = ExperimentManager.isTelegramAuthorizationEnabled(),
            onTgAuthClick = remember(viewModel, context) {
                {
                    viewModel.trackOAuthButtonTap("telegram")
                    viewModel.onTelegramClick(context)
                }
            },
        )

        // Opened through onWhyEmailClick and closed through hideWhyEmailSheet. Visibility lives in
        // ViewModel state, so the sheet's open or closed status follows the ViewModel rather than
        // this composable.
        WhyEmailBottomSheet(
            isVisible = state.isWhyEmailSheetVisible,
            onDismissRequest = remember(viewModel) { { viewModel.hideWhyEmailSheet() } },
            onPrivacyPolicyClick = onPrivacyPolicyClicked
        )

        // Снекбар сверху
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(alignment = Alignment.TopCenter)
                .windowInsetsPadding(WindowInsets.statusBars)
                .padding(top = AppSpacing.spacing06),
            snackbar = { snackbarData -> Snackbar(snackbarData = snackbarData) }
        )
    }
}

/**
 * Stateless apart from one saveable flag, so previews and the stateful LoginScreen can drive it
 * with plain values. Every gesture is forwarded unchanged to the lambdas it receives.
 */
@Composable
fun LoginScreenContent(
    screenState: LoginScreenState,
    emailInputState: EmailInputState,
    isMandatoryLoginCohort: Boolean = false,
    codeInputState: CodeInputState,
    isLoading: Boolean,
    onEmailChange: (String) -> Unit,
    onCodeChange: (String) -> Unit,
    onEmailSubmit: () -> Unit,
    onWhyEmailClick: () -> Unit,
    onCodeSubmit: () -> Unit,
    onChangeEmail: () -> Unit,
    onResendCode: () -> Unit,
    onTelegramClick: () -> Unit,
    onGoogleClick: () -> Unit,
    onYandexClick: () -> Unit,
    onSupportClick: () -> Unit,
    onSkipClick: () -> Unit,
    loginPromo: PromoBannerPlacementConfig = PromoBannerPlacementConfig(),
    onPrivacyPolicyClicked: () -> Unit,
    onTermsOfUseClicked: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Local flag passed down to LoginFormContent, which can set it true or false through the two
    // setter lambdas. rememberSaveable keeps its value across configuration changes.
    var isAllButtonsEmailStep by rememberSaveable { mutableStateOf(false) }
    // The experiment flag is read again on every recomposition of this function.
    val isAllButtonsFlow = ExperimentManager.isAllButtonsAuthorizationLayout()

    // Вне раскладки со всеми кнопками шаг email сбрасывается; на вводе кода он остаётся включённым.
    LaunchedEffect(isAllButtonsFlow, screenState) {
        // Worked trace with the flow enabled: on EMAIL_INPUT with the step false, nothing changes.
        // Moving to CODE_INPUT sets the step to true. Returning to EMAIL_INPUT then keeps the
        // all-buttons form instead of falling back to the accent layout.
        if (!isAllButtonsFlow) {
            isAllButtonsEmailStep = false
        } else if (screenState == LoginScreenState.CODE_INPUT) {
            isAllButtonsEmailStep = true
        }
    }

    // With the flow off this is always false. With the flow on, CODE_INPUT alone is enough.
    // Checking CODE_INPUT directly here keeps the first frame of the code screen on the right
    // layout, because the effect that sets the step runs only after composition.
    val showAllButtonsForm =
        isAllButtonsFlow && (screenState == LoginScreenState.CODE_INPUT || isAllButtonsEmailStep)

    Box(modifier = modifier.fillMaxSize()) {
        // The all-buttons form fills a plain bgPrimary screen with no header or gradient. The
        // other branch uses an accent background, a gradient, a header, and the form anchored at
        // the bottom.
        if (showAllButtonsForm) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(appColors.bgPrimary)
                    .windowInsetsPadding(WindowInsets.statusBars)
            ) {
                // Arguments are positional, so their order must match LoginFormContent's parameter
                // list exactly. The two trailing lambdas set the saved step flag true and false.
                LoginFormContent(
                    screenState,
                    emailInputState,
                    isMandatoryLoginCohort,
                    loginPromo,
                    codeInputState,
                    isLoading,
                    onEmailChange,
                    onCodeChange,
                    onEmailSubmit,
                    onWhyEmailClick,
                    onCodeSubmit,
                    onChangeEmail,
                    onResendCode,
                    onTelegramClick,
                    onGoogleClick,
                    onYandexClick,
                    onSkipClick,
                    onPrivacyPolicyClicked,
                    onTermsOfUseClicked,
                    isAllButtonsEmailStep,
                    { isAllButtonsEmailStep = true },
                    { isAllButtonsEmailStep = false },
                    Modifier.fillMaxSize()
                )
            }
        } else {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(appColors.bgAccent)
                    .windowInsetsPadding(WindowInsets.statusBars)
            ) {
                GradientBackground()
                // The header is composed only in this layout. Because LoginFormContent never
                // receives onSupportClick, the support entry exists only here.
                LoginHeader(
                    emailInputState,
                    isMandatoryLoginCohort,
                    onSupportClick,
                    onSkipClick
                )
                // Composed after the gradient and the header, so it draws above them, aligned to
                // the bottom edge.
                LoginFormContent(
                    screenState,
                    emailInputState,
                    isMandatoryLoginCohort,
                    loginPromo,
                    codeInputState,
                    isLoading,
                    onEmailChange,
                    onCodeChange,
                    onEmailSubmit,
                    onWhyEmailClick,
                    onCodeSubmit,
                    onChangeEmail,
                    onResendCode,
                    onTelegramClick,
                    onGoogleClick,
                    onYandexClick,
                    onSkipClick,
                    onPrivacyPolicyClicked,
                    onTermsOfUseClicked,
                    isAllButtonsEmailStep,
                    { isAllButtonsEmailStep = true },
                    { isAllButtonsEmailStep = false },
                    Modifier.align(Alignment.BottomCenter)
                )
            }
        }

        // Индикатор загрузки поверх контента экрана.
        if (isLoading) {
            // The overlay is composed last in the outer Box, so the 40 percent black scrim covers
            // whichever layout is showing.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.4f)),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(40.dp),
                    strokeWidth = 4.dp
                )
            }
        }
    }
}

/**
 * Each preview fixes one combination of screen state and input state, with every callback set to a
 * no-op. Which layout appears still depends on what ExperimentManager returns in the preview
 * environment.
 */
@PreviewLightDark
@Composable
private fun LoginScreenContentPreview_EmailInput() {
    com.telmevik.lagomvpn.uikit.theme.app.AppTheme {
        LoginScreenContent(
            screenState = LoginScreenState.EMAIL_INPUT,
            emailInputState = EmailInputState(email = "", isError = false),
            isMandatoryLoginCohort = true,
            codeInputState = CodeInputState(),
            isLoading = false,
            onEmailChange = {},
            onCodeChange = {},
            onEmailSubmit = {},
            onWhyEmailClick = {},
            onCodeSubmit = {},
            onChangeEmail = {},
            onResendCode = {},
            onTelegramClick = {},
            onGoogleClick = {},
            onYandexClick = {},
            onSupportClick = {},
            onSkipClick = {},
            loginPromo = PromoBannerPlacementConfig(),
            onPrivacyPolicyClicked = {},
            onTermsOfUseClicked = {}
        )
    }
}

/**
 * isError only affects LoginScreenContent here. The EmailErrorBottomSheet belongs to LoginScreen,
 * so it does not appear in this preview.
 */
@PreviewLightDark
@Composable
private fun LoginScreenContentPreview_EmailInputError() {
    com.telmevik.lagomvpn.uikit.theme.app.AppTheme {
        LoginScreenContent(
            screenState = LoginScreenState.EMAIL_INPUT,
            emailInputState = EmailInputState(email = "invalid.email.com", isError = true),
            isMandatoryLoginCohort = true,
            codeInputState = CodeInputState(),
            isLoading = false,
            onEmailChange = {},
            onCodeChange = {},
            onEmailSubmit = {},
            onWhyEmailClick = {},
            onCodeSubmit = {},
            onChangeEmail = {},
            onResendCode = {},
            onTelegramClick = {},
            onGoogleClick = {},
            onYandexClick = {},
            onSupportClick = {},
            onSkipClick = {},
            loginPromo = PromoBannerPlacementConfig(),
            onPrivacyPolicyClicked = {},
            onTermsOfUseClicked = {}
        )
    }
}

/**
 * The code screen starts with an empty code and no error, with a filled email carried over from
 * the previous step.
 */
@PreviewLightDark
@Composable
private fun LoginScreenContentPreview_CodeInput() {
    com.telmevik.lagomvpn.uikit.theme.app.AppTheme {
        LoginScreenContent(
            screenState = LoginScreenState.CODE_INPUT,
            emailInputState = EmailInputState(email = "test@example.com", isError = false),
            isMandatoryLoginCohort = true,
            codeInputState = CodeInputState(code = "", error = false),
            isLoading = false,
            onEmailChange = {},
            onCodeChange = {},
            onEmailSubmit = {},
            onWhyEmailClick = {},
            onCodeSubmit = {},
            onChangeEmail = {},
            onResendCode = {},
            onTelegramClick = {},
            onGoogleClick = {},
            onYandexClick = {},
            onSupportClick = {},
            onSkipClick = {},
            loginPromo = PromoBannerPlacementConfig(),
            onPrivacyPolicyClicked = {},
            onTermsOfUseClicked = {}
        )
    }
}

/**
 * Same code screen with a six-character code entered and no error flag.
 */
@PreviewLightDark
@Composable
private fun LoginScreenContentPreview_CodeInputFilled() {
    com.telmevik.lagomvpn.uikit.theme.app.AppTheme {
        LoginScreenContent(
            screenState = LoginScreenState.CODE_INPUT,
            emailInputState = EmailInputState(email = "test@example.com", isError = false),
            isMandatoryLoginCohort = true,
            codeInputState = CodeInputState(code = "123456", error = false),
            isLoading = false,
            onEmailChange = {},
            onCodeChange = {},
            onEmailSubmit = {},
            onWhyEmailClick = {},
            onCodeSubmit = {},
            onChangeEmail = {},
            onResendCode = {},
            onTelegramClick = {},
            onGoogleClick = {},
            onYandexClick = {},
            onSupportClick = {},
            onSkipClick = {},
            loginPromo = PromoBannerPlacementConfig(),
            onPrivacyPolicyClicked = {},
            onTermsOfUseClicked = {}
        )
    }
}

/**
 * The error flag is set on a filled code, showing how the code field renders a rejected entry.
 */
@PreviewLightDark
@Composable
private fun LoginScreenContentPreview_CodeInputError() {
    com.telmevik.lagomvpn.uikit.theme.app.AppTheme {
        LoginScreenContent(
            screenState = LoginScreenState.CODE_INPUT,
            emailInputState = EmailInputState(email = "test@example.com", isError = false),
            isMandatoryLoginCohort = true,
            codeInputState = CodeInputState(code = "000000", error = true),
            isLoading = false,
            onEmailChange = {},
            onCodeChange = {},
            onEmailSubmit = {},
            onWhyEmailClick = {},
            onCodeSubmit = {},
            onChangeEmail = {},
            onResendCode = {},
            onTelegramClick = {},
            onGoogleClick = {},
            onYandexClick = {},
            onSupportClick = {},
            onSkipClick = {},
            loginPromo = PromoBannerPlacementConfig(),
            onPrivacyPolicyClicked = {},
            onTermsOfUseClicked = {}
        )
    }
}
