package com.telmevik.lagomvpn.onboarding.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.onboarding.viewmodel.CodeInputState
import com.telmevik.lagomvpn.onboarding.viewmodel.EmailInputState
import com.telmevik.lagomvpn.onboarding.viewmodel.LoginScreenState
import com.telmevik.lagomvpn.remote_config.data.model.PromoBannerPlacementConfig
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.varioqub.ExperimentManager

/**
 * Lays out the login form either as a full-screen column or as a bottom sheet, picked per
 * recomposition; the caller's modifier goes on the outer column in both cases.
 */
@Composable
fun LoginFormContent(
    screenState: LoginScreenState,
    emailInputState: EmailInputState,
    isMandatoryLoginCohort: Boolean,
    loginPromo: PromoBannerPlacementConfig = PromoBannerPlacementConfig(),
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
    onSkipClick: () -> Unit,
    onPrivacyPolicyClicked: () -> Unit,
    onTermsOfUseClicked: () -> Unit,
    isAllButtonsEmailStep: Boolean,
    onAllButtonsEmailStepOpen: () -> Unit,
    onAllButtonsEmailStepBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // All-Buttons-вариант: ввод кода или email-шаг, без sheet-контейнера.
    val allButtonsAuth =
        ExperimentManager.isAllButtonsAuthorizationLayout() &&
            (
                screenState == LoginScreenState.CODE_INPUT ||
                    isAllButtonsEmailStep
            )

    // The full-screen layout needs the experiment on. Under it, CODE_INPUT always goes
    // full-screen, while EMAIL_INPUT does so only once isAllButtonsEmailStep is set. Otherwise
    // EMAIL_INPUT stays in the sheet with the social buttons.
    if (allButtonsAuth) {
        // All-Buttons-вариант: Column на весь экран с фоном bgPrimary.
        Column(
            modifier = modifier
                .fillMaxSize()
                .background(appColors.bgPrimary)
                .padding(horizontal = AppSpacing.spacing09, vertical = 0.dp)
                .windowInsetsPadding(WindowInsets.navigationBars),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A new LoginScreenState value needs a branch here and in the sheet's when below.
            when (screenState) {
                // Reached only while isAllButtonsEmailStep is true, because plain EMAIL_INPUT
                // falls to the sheet layout.
                LoginScreenState.EMAIL_INPUT -> AllButtonsEmailInputContent(
                    state = emailInputState,
                    isLoading = isLoading,
                    onEmailChange = onEmailChange,
                    onEmailSubmit = onEmailSubmit,
                    onAllButtonsEmailStepBack = onAllButtonsEmailStepBack,
                )
                // Under the experiment, the code step skips the sheet whatever
                // isAllButtonsEmailStep holds.
                LoginScreenState.CODE_INPUT -> AllButtonsCodeInputContent(
                    state = codeInputState,
                    isLoading = isLoading,
                    onCodeChange = onCodeChange,
                    onCodeSubmit = onCodeSubmit,
                    onChangeEmail = onChangeEmail,
                    onResendCode = onResendCode,
                )
            }
        }
    } else {
        // Обычный вариант: sheet-контейнер со скруглёнными верхними углами,
        // с отступом под navigationBars.
        Column(
            modifier = modifier
                .fillMaxWidth()
                .fillMaxHeight(0.85f)
                .background(
                    color = appColors.surface01,
                    shape = RoundedCornerShape(
                        topStart = AppRadius.radius08,
                        topEnd = AppRadius.radius08,
                    ),
                )
                .windowInsetsPadding(WindowInsets.navigationBars),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Внутренняя колонка с контентом формы, отступы spacing09.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(top = AppSpacing.spacing09)
                    .padding(horizontal = AppSpacing.spacing09, vertical = 0.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The sheet is 85% of the available height. With weight(1f), this column gets only
                // the space left after the footer is measured, so the footer stays at the sheet's
                // bottom.
                when (screenState) {
                    // onAllButtonsEmailStepOpen is the entry into the full-screen email step, and
                    // only this sheet variant receives it.
                    LoginScreenState.EMAIL_INPUT -> EmailInputContent(
                        state = emailInputState,
                        isLoading = isLoading,
                        onEmailChange = onEmailChange,
                        onEmailSubmit = onEmailSubmit,
                        onTelegramClick = onTelegramClick,
                        onGoogleClick = onGoogleClick,
                        onYandexClick = onYandexClick,
                        onWhyEmailClick = onWhyEmailClick,
                        onAllButtonsEmailStepOpen = onAllButtonsEmailStepOpen,
                    )
                    // Shown only when the experiment is off; otherwise CODE_INPUT is taken by the
                    // full-screen branch.
                    LoginScreenState.CODE_INPUT -> CodeInputContent(
                        state = codeInputState,
                        isLoading = isLoading,
                        onCodeChange = onCodeChange,
                        onCodeSubmit = onCodeSubmit,
                        onChangeEmail = onChangeEmail,
                        onResendCode = onResendCode,
                    )
                }
            }

            // Footer показывается ТОЛЬКО в EMAIL_INPUT-состоянии.
            if (screenState == LoginScreenState.EMAIL_INPUT) {
                // The footer is inset by spacing06, less than the form's spacing09. loginPromo
                // falls back to a default-constructed PromoBannerPlacementConfig when the caller
                // omits it.
                LoginFooter(
                    state = emailInputState,
                    isMandatoryLoginCohort = isMandatoryLoginCohort,
                    config = loginPromo,
                    onSkipClick = onSkipClick,
                    onPrivacyPolicyClicked = onPrivacyPolicyClicked,
                    onTermsOfUseClicked = onTermsOfUseClicked,
                    modifier = Modifier
                        .padding(horizontal = AppSpacing.spacing06, vertical = 0.dp)
                        .padding(bottom = AppSpacing.spacing03),
                )
            }
        }
    }
}
