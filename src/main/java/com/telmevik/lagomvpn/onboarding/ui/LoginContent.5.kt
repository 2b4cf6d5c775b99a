package com.telmevik.lagomvpn.onboarding.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.telmevik.lagomvpn.onboarding.viewmodel.EmailInputState
import com.telmevik.lagomvpn.promo.ui.PromoBannerSection
import com.telmevik.lagomvpn.promo.ui.toDisplayBanners
import com.telmevik.lagomvpn.remote_config.data.model.PromoBannerPlacementConfig
import com.telmevik.lagomvpn.uikit.EmailTextField
import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.PrivacyPolicyText
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text16Regular
import com.telmevik.lagomvpn.uikit.theme.app.text24Medium
import com.telmevik.resources.R

/**
 * Footer order is fixed: optional skip button, optional promo banners, then the legal text.
 */
@Composable
private fun LoginFooter(
    state: EmailInputState,
    isMandatoryLoginCohort: Boolean,
    config: PromoBannerPlacementConfig,
    onSkipClick: () -> Unit,
    onPrivacyPolicyClicked: () -> Unit,
    onTermsOfUseClicked: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The skip button is hidden for every flow where logging in is required
        if (!state.postPaid &&
            !state.profileShare &&
            !state.emailOnly &&
            !state.postPaywall &&
            !isMandatoryLoginCohort
        ) {
            LagomButton(
                modifier = Modifier.fillMaxWidth(),
                onClick = onSkipClick,
                text = stringResource(R.string.skip),
                fillColor = Color.Transparent,
                borderColor = appColors.textTertiary,
            )
            // Inside the condition so the gap below the skip button disappears together with it.
            Spacer(Modifier.height(AppSpacing.spacing05))
        }

        // Keyed on config so the banner list is rebuilt only when the placement config changes,
        // not on every recomposition.
        val banners = remember(config) {
            config.toDisplayBanners("login_remote")
        }
        // With no banners the whole section, including its bottom padding, is left out so no blank
        // gap appears.
        if (banners.isNotEmpty()) {
            // This screen always reports the plan type as "free".
            PromoBannerSection(
                banners = banners,
                screenTag = "login",
                planTypeSelected = "free",
                autoScrollIntervalMs = config.autoScrollIntervalMs,
                modifier = Modifier.padding(bottom = AppSpacing.spacing06),
            )
        }

        // The Box centers the legal text horizontally within the full width.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            PrivacyPolicyText(
                legalCopy = R.string.legal_auth,
                textAlign = null,
                onPrivacyPolicyClick = onPrivacyPolicyClicked,
                onTermsOfServiceClick = onTermsOfUseClicked,
            )
        }
    }
}

@Composable
private fun AllButtonsEmailInputContent(
    state: EmailInputState,
    isLoading: Boolean,
    onEmailChange: (String) -> Unit,
    onContinueClick: () -> Unit,
    onBackClick: () -> Unit,
) {
    // Back navigation goes through the container's onClick; the content itself only renders the
    // email step.
    AllButtonsStepContainer(onClick = onBackClick) {
        Text(
            text = stringResource(R.string.auth_email_title),
            color = appColors.textPrimary,
            style = text24Medium,
        )
        Text(
            text = stringResource(R.string.auth_email_subtitle),
            color = appColors.textSecondary,
            style = text16Regular,
        )
        // Disabled while loading so the email cannot change during a pending request; error flag
        // and message both come from state.
        EmailTextField(
            value = state.email,
            onValueChange = onEmailChange,
            isError = state.error,
            supportingText = state.errorMessage,
            enabled = !isLoading,
            modifier = Modifier.fillMaxWidth(),
        )
        LagomButton(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(R.string.button_continue),
            onClick = onContinueClick,
        )
    }
}
