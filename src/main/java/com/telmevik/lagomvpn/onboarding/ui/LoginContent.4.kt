package com.telmevik.lagomvpn.onboarding.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.onboarding.ui.component.EmailButton
import com.telmevik.lagomvpn.onboarding.ui.component.GoogleButton
import com.telmevik.lagomvpn.onboarding.ui.component.TelegramButton
import com.telmevik.lagomvpn.onboarding.ui.component.YandexButton
import com.telmevik.lagomvpn.onboarding.viewmodel.EmailInputState
import com.telmevik.lagomvpn.uikit.EmailTextField
import com.telmevik.lagomvpn.uikit.LagomTextBadge
import com.telmevik.lagomvpn.uikit.LoginFormTitle
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text16Regular
import com.telmevik.lagomvpn.uikit.theme.app.text24Medium
import com.telmevik.resources.R

// Lays out the sign-in options: the title, the email field, the social buttons and the divider between them.
@Composable
private fun AuthMethodsContent(
    state: EmailInputState,
    isLoading: Boolean,
    isAllButtonsLayout: Boolean,
    isSocialButtonsAboveEmail: Boolean,
    shouldShowGoogleButton: Boolean,
    shouldShowYandexButton: Boolean,
    shouldShowTelegramButton: Boolean,
    shouldShowEmailButton: Boolean,
    onEmailChange: (String) -> Unit,
    onContinueClick: () -> Unit,
    onTelegramClick: () -> Unit,
    onGoogleClick: () -> Unit,
    onYandexClick: () -> Unit,
    onWhyEmailClick: () -> Unit,
    onAllButtonsEmailStepOpen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Drives whether the "or" divider appears and how much space the email field and first social
    // button get.
    val hasAnySocialButton =
        shouldShowGoogleButton || shouldShowYandexButton || shouldShowTelegramButton

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Profile sharing is checked before post-paid, so when both flags are set the
        // profile-share title and description win.
        val titleRes = when {
            state.profileShare -> R.string.profile_to_login_share_title to R.string.profile_to_login_share_desc

            state.postPaid -> R.string.auth_post_paid_title to R.string.auth_post_paid_subtitle

            else -> R.string.auth_title to R.string.auth_subtitle
        }
        val (titleResId, subtitleResId) = titleRes
        // The all-buttons layout always shows the generic auth title and subtitle, so the
        // profile-share and post-paid texts picked above reach the screen only in the other two
        // layouts.
        if (isAllButtonsLayout) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppSpacing.spacing09),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    text = stringResource(R.string.auth_title),
                    style = text24Medium,
                    color = appColors.textPrimary,
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = stringResource(R.string.auth_subtitle),
                    style = text16Regular,
                    color = appColors.textSecondary,
                    textAlign = TextAlign.Center,
                )
                LagomTextBadge(
                    text = stringResource(R.string.auth_why_email),
                    style = text14Regular,
                    modifier = Modifier
                        .padding(bottom = 16.dp)
                        .clickable(
                            onClick = onWhyEmailClick,
                        ),
                )
            }
        } else {
            LoginFormTitle(
                title = stringResource(titleResId),
                subtitle = stringResource(subtitleResId),
            )
            LagomTextBadge(
                text = stringResource(R.string.auth_why_email),
                style = text14Regular,
                modifier = Modifier
                    .padding(vertical = 16.dp)
                    .clickable(
                        onClick = onWhyEmailClick,
                    ),
            )
        }

        // There are three orderings: all buttons with email as a button, social buttons above the
        // email field, or the email field first with social buttons below.
        if (isAllButtonsLayout) {
            if (shouldShowGoogleButton) {
                GoogleButton(
                    onClick = onGoogleClick,
                    enabled = !isLoading,
                    modifier = Modifier.padding(
                        top = AppSpacing.spacing09,
                        bottom = AppSpacing.spacing05,
                    ),
                )
            }
            if (shouldShowYandexButton) {
                YandexButton(
                    onClick = onYandexClick,
                    enabled = !isLoading,
                    modifier = Modifier.padding(
                        top = if (shouldShowGoogleButton) {
                            0.dp
                        } else {
                            AppSpacing.spacing09
                        },
                        bottom = AppSpacing.spacing05,
                    ),
                )
            }
            if (shouldShowTelegramButton) {
                TelegramButton(
                    onClick = onTelegramClick,
                    enabled = !isLoading,
                    modifier = Modifier.padding(
                        top = if (!shouldShowGoogleButton && !shouldShowYandexButton) {
                            AppSpacing.spacing09
                        } else {
                            0.dp
                        },
                    ),
                )
            }
            if (shouldShowEmailButton) {
                // In this layout email is another button that opens a separate step through
                // onAllButtonsEmailStepOpen; no text field is shown here.
                EmailButton(
                    onClick = onAllButtonsEmailStepOpen,
                    enabled = !isLoading,
                    modifier = Modifier.padding(
                        top = AppSpacing.spacing05,
                    ),
                )
            }
        } else if (isSocialButtonsAboveEmail) {
            if (shouldShowGoogleButton) {
                GoogleButton(
                    onClick = onGoogleClick,
                    enabled = !isLoading,
                    modifier = Modifier.padding(
                        top = AppSpacing.spacing09,
                        bottom = AppSpacing.spacing05,
                    ),
                )
            }
            if (shouldShowYandexButton) {
                YandexButton(
                    onClick = onYandexClick,
                    enabled = !isLoading,
                    modifier = Modifier.padding(
                        top = if (shouldShowGoogleButton) {
                            0.dp
                        } else {
                            AppSpacing.spacing09
                        },
                        bottom = AppSpacing.spacing05,
                    ),
                )
            }
            if (shouldShowTelegramButton) {
                TelegramButton(
                    onClick = onTelegramClick,
                    enabled = !isLoading,
                    modifier = Modifier.padding(
                        top = if (!shouldShowGoogleButton && !shouldShowYandexButton) {
                            AppSpacing.spacing09
                        } else {
                            0.dp
                        },
                        bottom = if (shouldShowEmailButton) {
                            AppSpacing.spacing06
                        } else {
                            0.dp
                        },
                    ),
                )
            }
            // The divider separates two groups, so it is drawn only when at least one social
            // button and the email field are both present.
            if (hasAnySocialButton && shouldShowEmailButton) {
                OrDivider()
            }
            if (shouldShowEmailButton) {
                EmailTextField(
                    value = state.email,
                    onValueChange = onEmailChange,
                    isError = state.error,
                    supportingText = state.errorMessage,
                    enabled = !isLoading,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            top = if (hasAnySocialButton) {
                                AppSpacing.spacing06
                            } else {
                                AppSpacing.spacing09
                            },
                        ),
                    singleLine = true,
                    onImeAction = onContinueClick,
                )
            }
        } else {
            if (shouldShowEmailButton) {
                EmailTextField(
                    value = state.email,
                    onValueChange = onEmailChange,
                    isError = state.error,
                    supportingText = state.errorMessage,
                    enabled = !isLoading,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            top = AppSpacing.spacing05,
                        ),
                    singleLine = true,
                    onImeAction = onContinueClick,
                )
            }
            // The Spacer gives the divider room below the email field, whose own padding is only
            // on top.
            if (shouldShowEmailButton && hasAnySocialButton) {
                Spacer(modifier = Modifier.height(16.dp))
                OrDivider()
            }
            if (shouldShowGoogleButton) {
                GoogleButton(
                    onClick = onGoogleClick,
                    enabled = !isLoading,
                    modifier = Modifier.padding(
                        top = if (shouldShowEmailButton && hasAnySocialButton) {
                            AppSpacing.spacing05
                        } else {
                            AppSpacing.spacing09
                        },
                        bottom = AppSpacing.spacing05,
                    ),
                )
            }

            if (shouldShowYandexButton) {
                YandexButton(
                    onClick = onYandexClick,
                    enabled = !isLoading,
                    modifier = Modifier.padding(
                        top = when {
                            shouldShowGoogleButton -> 0.dp
                            // Yandex is flush under Google when Google is shown; otherwise it
                            // takes the same post-divider or post-badge gap that Google would have
                            // taken.
                            shouldShowEmailButton && hasAnySocialButton -> AppSpacing.spacing05
                            else -> AppSpacing.spacing09
                        },
                        bottom = AppSpacing.spacing05,
                    ),
                )
            }

            if (shouldShowTelegramButton) {
                TelegramButton(
                    onClick = onTelegramClick,
                    enabled = !isLoading,
                )
            }
        }
    }
}
