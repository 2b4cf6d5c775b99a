package com.telmevik.lagomvpn.onboarding.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telmevik.lagomvpn.onboarding.viewmodel.EmailInputState
import com.telmevik.lagomvpn.varioqub.ExperimentManager

// Lays out the authentication methods inside a vertically scrolling column.
@Composable
private fun EmailInputContent(
    state: EmailInputState,
    isLoading: Boolean,
    onEmailChange: (String) -> Unit,
    onContinueClick: () -> Unit,
    onTelegramClick: () -> Unit,
    onGoogleClick: () -> Unit,
    onYandexClick: () -> Unit,
    onWhyEmailClick: () -> Unit,
    onAllButtonsEmailStepOpen: () -> Unit,
    isAllButtonsLayout: Boolean = ExperimentManager.isAllButtonsAuthorizationLayout(),
    isSocialButtonsAboveEmail: Boolean = ExperimentManager.isSocialUpAuthorizationLayout(),
    shouldShowGoogleButton: Boolean = ExperimentManager.isGoogleAuthorizationEnabled(),
    shouldShowYandexButton: Boolean = ExperimentManager.isYandexAuthorizationEnabled(),
    shouldShowTelegramButton: Boolean = ExperimentManager.isTelegramAuthorizationEnabled(),
    shouldShowEmailButton: Boolean = ExperimentManager.isEmailAuthorizationEnabled()
) {
    // fillMaxSize comes before verticalScroll so the viewport fills the screen while its content
    // can grow taller and scroll. Inside it, AuthMethodsContent is measured with unbounded height,
    // so it cannot fill or weight against the screen height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Any flag the caller omits is read from ExperimentManager each time this function runs,
        // because Kotlin evaluates default arguments per call. Passing explicit values overrides
        // the experiments.
        AuthMethodsContent(
            state = state,
            isLoading = isLoading,
            isAllButtonsLayout = isAllButtonsLayout,
            isSocialButtonsAboveEmail = isSocialButtonsAboveEmail,
            shouldShowGoogleButton = shouldShowGoogleButton,
            shouldShowYandexButton = shouldShowYandexButton,
            shouldShowTelegramButton = shouldShowTelegramButton,
            shouldShowEmailButton = shouldShowEmailButton,
            onEmailChange = onEmailChange,
            onContinueClick = onContinueClick,
            onTelegramClick = onTelegramClick,
            onGoogleClick = onGoogleClick,
            onYandexClick = onYandexClick,
            onWhyEmailClick = onWhyEmailClick,
            onAllButtonsEmailStepOpen = onAllButtonsEmailStepOpen
        )
    }
}
