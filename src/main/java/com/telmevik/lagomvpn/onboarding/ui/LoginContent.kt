/*
 * Builds the Compose login screen: a header row, a form that switches between an email step and a
 * one-time-code step, and a footer with skip, promo banners and legal text. The caller passes
 * state objects and callbacks down. The only state held here is the clock that drives the resend
 * countdown on the code steps. LoginFormContent first picks one of two containers, depending on an
 * experiment flag and the step: a full-screen column or a bottom sheet taking 85% of the height.
 * It then routes screenState to the matching step composable. In the email step, EmailInputContent
 * hands the experiment flags to AuthMethodsContent, which orders the email field, social buttons
 * and divider in one of three layouts.
 */
package com.telmevik.lagomvpn.onboarding.ui

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telmevik.lagomvpn.onboarding.ui.component.EmailButton
import com.telmevik.lagomvpn.onboarding.ui.component.GoogleButton
import com.telmevik.lagomvpn.onboarding.ui.component.TelegramButton
import com.telmevik.lagomvpn.onboarding.ui.component.YandexButton
import com.telmevik.lagomvpn.onboarding.viewmodel.CodeInputState
import com.telmevik.lagomvpn.onboarding.viewmodel.EmailInputState
import com.telmevik.lagomvpn.onboarding.viewmodel.LoginScreenState
import com.telmevik.lagomvpn.promo.ui.PromoBannerSection
import com.telmevik.lagomvpn.promo.ui.toDisplayBanners
import com.telmevik.lagomvpn.remote_config.data.model.PromoBannerPlacementConfig
import com.telmevik.lagomvpn.uikit.EmailTextField
import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.LagomTextBadge
import com.telmevik.lagomvpn.uikit.LoginFormTitle
import com.telmevik.lagomvpn.uikit.MobileCodeInputField
import com.telmevik.lagomvpn.uikit.PrivacyPolicyText
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.getAppColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text16Regular
import com.telmevik.lagomvpn.uikit.theme.app.text24Medium
import com.telmevik.lagomvpn.varioqub.ExperimentManager
import com.telmevik.resources.R
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Logo row with an optional close or support button.
@Composable
fun LoginHeader(
    emailInputState: EmailInputState,
    isMandatoryLoginCohort: Boolean,
    onSupportClick: () -> Unit,
    onSkipClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // SpaceBetween pushes the logo to the start and the optional button to the end; when no button
    // is emitted, the logo sits alone at the start.
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(
                    start = AppSpacing.spacing09,
                    end = AppSpacing.spacing09,
                    top = AppSpacing.spacing06,

                    ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The logo has a fixed 78×24 dp size, so the row height is set by the 40 dp button when
        // that button is present.
        Image(
            painter = painterResource(id = R.drawable.lagom_logo),
            contentDescription = "Logo",
            modifier = Modifier.size(width = 78.dp, height = 24.dp),
        )

        // if post paywall, profile share, or email only, we should show an X stating close
        val canClose = emailInputState.postPaywall || emailInputState.profileShare || emailInputState.emailOnly
        // if mandatory login cohort or post paid, we should show client support icon
        val shouldShowSupport = emailInputState.postPaid || isMandatoryLoginCohort
        // The button appears if either flag holds. For example, postPaid=true and every close flag
        // false gives canClose=false and shouldShowSupport=true, so the support icon shows and the
        // click calls onSupportClick.
        val shouldShowButton = canClose || shouldShowSupport
        // Logs every flag and the three derived booleans each time the header recomposes, not only
        // when they change.
        Log.d(
            "LoginHeader",
            "postPaywall=${emailInputState.postPaywall}, profileShare=${emailInputState.profileShare}, emailOnly=${emailInputState.emailOnly}, postPaid=${emailInputState.postPaid}, canClose=$canClose, shouldShowSupport=$shouldShowSupport, shouldShowButton=$shouldShowButton"
        )
        // When both canClose and shouldShowSupport are true, only one button is drawn, and the
        // close variant wins in all three when blocks below.
        if (shouldShowButton) {
            // A 40 dp circular button clipped before its background is drawn, so the bgBottomSheet
            // fill takes the circle shape.
            IconButton(
                onClick = {
                    when {
                        // The close action is routed to onSkipClick; no separate close callback
                        // exists in this signature.
                        canClose -> onSkipClick()
                        else -> onSupportClick()
                    }
                },
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(
                        appColors.bgBottomSheet,
                    ),
            ) {
                // This branch order matches the onClick and contentDescription blocks. All three
                // must change together, or the icon, its label and its action would disagree.
                val icon = when {
                    canClose -> painterResource(R.drawable.ic_close_12_dp)
                    else -> painterResource(R.drawable.ic_support)
                }
                // A literal English description is used here, unlike the string resource used for
                // the back button further down.
                val contentDescription = when {
                    canClose -> "Close"
                    else -> "Support"
                }
                Icon(
                    painter = icon,
                    contentDescription = contentDescription,
                    modifier = Modifier.size(24.dp),
                    tint = appColors.textPrimary,
                )
            }
        }
    }
}

/**
 * Chooses the container for the current step and forwards every callback unchanged to the step
 * composables. The experiment flag is read on each recomposition through ExperimentManager.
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

    // The full-screen variant is used only when the experiment is on and the screen is either the
    // code step or the email step opened from the button list. With the flag on, EMAIL_INPUT and
    // isAllButtonsEmailStep=false, the sheet branch runs instead, and its email button calls
    // onAllButtonsEmailStepOpen.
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
            // Both LoginScreenState values get a step composable. A new value would need a branch
            // here and in the sheet branch.
            when (screenState) {
                // Here the email step has a back arrow wired to onAllButtonsEmailStepBack and
                // shows no social buttons and no footer.
                LoginScreenState.EMAIL_INPUT -> AllButtonsEmailInputContent(
                    state = emailInputState,
                    isLoading = isLoading,
                    onEmailChange = onEmailChange,
                    onContinueClick = onEmailSubmit,
                    onBackClick = onAllButtonsEmailStepBack,
                )
                // In this variant the code step's back arrow is wired to onChangeEmail, so going
                // back means entering a different address.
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
                // The inner column has weight(1f), so it takes whatever sheet height the footer
                // leaves over. That keeps the footer pinned at the bottom of the sheet.
                when (screenState) {
                    // No layout flags are passed, so EmailInputContent falls back to its
                    // ExperimentManager defaults. It follows the same all-buttons flag that
                    // LoginFormContent checked above.
                    LoginScreenState.EMAIL_INPUT -> EmailInputContent(
                        state = emailInputState,
                        isLoading = isLoading,
                        onEmailChange = onEmailChange,
                        onContinueClick = onEmailSubmit,
                        onTelegramClick = onTelegramClick,
                        onGoogleClick = onGoogleClick,
                        onYandexClick = onYandexClick,
                        onWhyEmailClick = onWhyEmailClick,
                        onAllButtonsEmailStepOpen = onAllButtonsEmailStepOpen,
                    )
                    // This code step has no back arrow; it uses a linked-email text that calls
                    // onChangeEmail instead.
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
                // The footer is a sibling of the weighted column rather than part of it, so it
                // does not scroll with the form and keeps its own 06/03 padding.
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

// Lays out the authentication methods inside a vertically scrolling column.
@Composable
internal fun EmailInputContent(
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
    // The column fills the bounded space from the weighted parent and scrolls once the title,
    // badge and buttons are taller than that space.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each flag default is a Kotlin default argument, so ExperimentManager is queried on every
        // call in which the caller omits the argument. Passing explicit values, as the preview
        // does, bypasses the experiments entirely.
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
    // The email flag is excluded, so this is true whenever at least one social provider is
    // enabled. It decides whether the "or" divider appears and how much top padding the email
    // field gets.
    val hasAnySocialButton =
        shouldShowGoogleButton || shouldShowYandexButton || shouldShowTelegramButton

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // profileShare is checked before postPaid. With both true, the profile-share title and
        // description are used, and with neither true, the generic auth strings are used.
        val titleRes = when {
            state.profileShare -> R.string.profile_to_login_share_title to R.string.profile_to_login_share_desc

            state.postPaid -> R.string.auth_post_paid_title to R.string.auth_post_paid_subtitle

            else -> R.string.auth_title to R.string.auth_subtitle
        }
        // Splits the Pair into the two string resource IDs used by the non-all-buttons header.
        val (titleResId, subtitleResId) = titleRes
        // The all-buttons header is centred and always shows auth_title and auth_subtitle. The
        // pair chosen above is read only in the else branch.
        if (isAllButtonsLayout) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppSpacing.spacing09),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The title, subtitle and badge are spaced 12 dp apart by spacedBy, so each one
                // needs no vertical padding of its own.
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
                // Only bottom padding is added, because the gap above comes from spacedBy. The
                // badge is clickable and opens the why-email explanation.
                LagomTextBadge(
                    text = stringResource(R.string.auth_why_email),
                    textStyle = text14Regular,
                    modifier = Modifier
                        .padding(bottom = 16.dp)
                        .clickable(
                            onClick = onWhyEmailClick,
                        ),
                )
            }
        } else {
            // LoginFormTitle gets the state-specific strings resolved from the pair, so the
            // profile-share and post-paid flows change the heading here.
            LoginFormTitle(
                title = stringResource(titleResId),
                subtitle = stringResource(subtitleResId),
            )
            // Padding is applied before clickable, so the 16 dp above and below lies outside the
            // clickable area.
            LagomTextBadge(
                text = stringResource(R.string.auth_why_email),
                textStyle = text14Regular,
                modifier = Modifier
                    .padding(vertical = 16.dp)
                    .clickable(
                        onClick = onWhyEmailClick,
                    ),
            )
        }

        // There are three orderings. All-buttons shows social buttons followed by an email button
        // that opens a separate step. Social-above shows the social buttons, a divider, then an
        // inline email field. The default shows the inline field, a divider, then the social
        // buttons.
        if (isAllButtonsLayout) {
            // Whichever social button comes first gets spacing09 on top. Each later button gets 0
            // dp, because the button before it already adds spacing05 at its bottom.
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
            // With Google hidden and Yandex shown, Yandex is first, so its top padding becomes
            // spacing09 instead of 0.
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
            // Telegram adds no bottom padding here; the email button below supplies its own
            // spacing05 on top.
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
            // In this layout the email button does not submit anything. It calls
            // onAllButtonsEmailStepOpen, so onEmailChange and onContinueClick are unused in this
            // branch.
            if (shouldShowEmailButton) {
                EmailButton(
                    onClick = onAllButtonsEmailStepOpen,
                    enabled = !isLoading,
                    modifier = Modifier.padding(
                        top = AppSpacing.spacing05,
                    ),
                )
            }
        } else if (isSocialButtonsAboveEmail) {
            // This uses the same first-button padding rule as the all-buttons branch, so the
            // social block looks the same in both layouts.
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
            // Telegram gets spacing06 at its bottom only when an email field follows. For example,
            // Google and Telegram with email on gives Telegram 0 dp top and spacing06 bottom.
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
            // The divider appears only when both groups are present. With email disabled, or with
            // all three social flags off, no divider is drawn.
            if (hasAnySocialButton && shouldShowEmailButton) {
                OrDivider()
            }
            // The field is disabled while loading, like every button here, so input cannot change
            // during a request.
            if (shouldShowEmailButton) {
                EmailTextField(
                    email = state.email,
                    onEmailChange = onEmailChange,
                    emailError = state.isError,
                    errorMessage = state.errorMessage,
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
                    onSubmitClick = onContinueClick,
                )
            }
        } else {
            // Default ordering: the inline email field comes first, right below the badge, with a
            // fixed spacing05 gap.
            if (shouldShowEmailButton) {
                EmailTextField(
                    email = state.email,
                    onEmailChange = onEmailChange,
                    emailError = state.isError,
                    errorMessage = state.errorMessage,
                    enabled = !isLoading,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            top = AppSpacing.spacing05,
                        ),
                    onSubmitClick = onContinueClick,
                )
            }
            // The 16 dp spacer separates the field from the divider, because the field's modifier
            // adds no bottom padding.
            if (shouldShowEmailButton && hasAnySocialButton) {
                Spacer(modifier = Modifier.height(16.dp))
                OrDivider()
            }
            // Google is always the first social button in this branch when shown. It gets
            // spacing05 below a divider and spacing09 when the email field is hidden and nothing
            // sits between it and the badge.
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

            // Checked top-down: after Google, 0 dp, because Google adds spacing05 at its bottom;
            // otherwise after the divider, spacing05; otherwise spacing09 as the first element.
            if (shouldShowYandexButton) {
                YandexButton(
                    onClick = onYandexClick,
                    enabled = !isLoading,
                    modifier = Modifier.padding(
                        top = when {
                            shouldShowGoogleButton -> 0.dp
                            shouldShowEmailButton && hasAnySocialButton -> AppSpacing.spacing05
                            else -> AppSpacing.spacing09
                        },
                        bottom = AppSpacing.spacing05,
                    ),
                )
            }

            // Telegram gets no padding here, so the gap above it comes only from the bottom
            // padding of a Google or Yandex button before it.
            if (shouldShowTelegramButton) {
                TelegramButton(
                    onClick = onTelegramClick,
                    enabled = !isLoading,
                )
            }
        }
    }
}

/**
 * Footer stacked top to bottom: the skip button (only in optional-login flows), the promo banners
 * (only when any are configured), then the centred legal agreement text.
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
            // The skip button is a full-width LagomButton with a transparent colour. It calls the
            // same onSkipClick that the header's close button uses.
            LagomButton(
                modifier = Modifier.fillMaxWidth(),
                onClick = onSkipClick,
                text = stringResource(R.string.skip),
                color = Color.Transparent,
            )
            // The spacer sits inside the condition, so no gap is left when the skip button is
            // hidden.
            Spacer(Modifier.height(AppSpacing.spacing05))
        }

        // remember is keyed on config, so the banner list is rebuilt only when a different config
        // object arrives, not on every recomposition.
        val banners = remember(config) {
            config.toDisplayBanners("login_remote")
        }
        // With an empty list the section and its bottom padding are skipped, and the legal text
        // moves up.
        if (banners.isNotEmpty()) {
            // The screen and sub values are fixed literals for this placement. The auto-scroll
            // interval comes from the same config that produced the banners.
            PromoBannerSection(
                banners = banners,
                screen = "login",
                sub = "free",
                autoScrollIntervalMs = config.autoScrollIntervalMs,
                modifier = Modifier.padding(bottom = AppSpacing.spacing06),
            )
        }

        // The Box spans the full width and centres the agreement text horizontally.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            // PrivacyPolicyText receives the agreement template and two separate click handlers
            // for the privacy policy and terms links.
            PrivacyPolicyText(
                agreementTextRes = R.string.legal_auth,
                onPrivacyPolicyClicked = onPrivacyPolicyClicked,
                onTermsOfUseClicked = onTermsOfUseClicked,
            )
        }
    }
}

/**
 * Email step of the full-screen variant. The back arrow comes from AllButtonsStepContainer, and
 * the content is stacked with 12 dp gaps.
 */
@Composable
private fun AllButtonsEmailInputContent(
    state: EmailInputState,
    isLoading: Boolean,
    onEmailChange: (String) -> Unit,
    onContinueClick: () -> Unit,
    onBackClick: () -> Unit,
) {
    // onBackClick is passed straight through as the container's back-arrow action.
    AllButtonsStepContainer(onBackClick = onBackClick) {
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
        // No onSubmitClick argument is passed here, so the continue button below is the path shown
        // from this step to onEmailSubmit.
        EmailTextField(
            email = state.email,
            onEmailChange = onEmailChange,
            emailError = state.isError,
            errorMessage = state.errorMessage,
            enabled = !isLoading,
            modifier = Modifier.fillMaxWidth(),
        )
        // Full-width continue button that calls onContinueClick, which LoginFormContent wires to
        // onEmailSubmit.
        LagomButton(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(R.string.button_continue),
            onClick = onContinueClick,
        )
    }
}

/**
 * Shared layout for login steps:
 * a circular back button at the top, followed by a column that holds the step content
 */
@Composable
private fun AllButtonsStepContainer(
    onBackClick: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // offset(x = -16.dp) moves the button 16 dp to the left of the column's start edge, into the
    // parent's horizontal padding. The clip comes before the background, so the bgOpaque fill is
    // circular.
    IconButton(
        onClick = onBackClick,
        modifier = Modifier
            .offset(x = -16.dp)
            .size(40.dp)
            .clip(CircleShape)
            .background(appColors.bgOpaque),
    ) {
        // The icon and its label come from the onboarding module's own R class, not from the
        // shared resources R imported at the top.
        Icon(
            painter = painterResource(com.telmevik.lagomvpn.onboarding.R.drawable.ic_icon_arrow_back),
            contentDescription = stringResource(com.telmevik.lagomvpn.onboarding.R.string.auth_back),
            modifier = Modifier.size(24.dp),
            tint = appColors.textIcColorPrimary
        )
    }

    // Emitted as a sibling after the back button, so the caller's column stacks them.
    // spacedBy(12.dp) spaces every child the step passes in through content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
        content = content
    )
}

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
    // Holds the wall-clock time in Compose state, so each update recomposes the countdown.
    // remember keeps the value across recompositions.
    var currentTime by remember { mutableLongStateOf(System.currentTimeMillis()) }
    val focusManager = LocalFocusManager.current

    // Ticks once a second so the resend countdown updates.
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it starts once per entry into composition. It is
        // cancelled when the step leaves, which ends the loop.
        while (isActive) {
            delay(1000L)
            currentTime = System.currentTimeMillis()
        }
    }

    // Negative differences are clamped to 0, then divided by 1000 with truncation. For example,
    // 65,500 ms left gives 65 s, shown as 01:05, and 500 ms left already gives 0, which enables
    // resend.
    val remainingSeconds = (state.resendAvailableAt - currentTime).coerceAtLeast(0L) / 1000
    // Resend becomes available as soon as fewer than 1000 ms remain, because the division above
    // truncates.
    val canResend = remainingSeconds == 0L
    // %02d pads minutes and seconds to two digits in the device locale. Totals of 100 minutes or
    // more print with more than two minute digits.
    val formattedTime = String.format(Locale.getDefault(), "%02d:%02d", remainingSeconds / 60, remainingSeconds % 60)

    // The back arrow calls onChangeEmail, so leaving this step goes back to entering an address.
    AllButtonsStepContainer(onChangeEmail) {
        Text(
            text = stringResource(R.string.auth_otp_title),
            color = getAppColors().textPrimary,
            style = text24Medium
        )
        // The subtitle template is filled with state.currentEmail, so the user sees where the code
        // was sent.
        Text(
            text = stringResource(R.string.auth_otp_subtitle, state.currentEmail),
            color = getAppColors().textSecondary,
            style = text16Regular
        )
        // codeLength 6 must match the length check in the submit effect below; changing one
        // without the other stops auto-submit.
        MobileCodeInputField(
            modifier = Modifier.fillMaxWidth(),
            codeLength = 6,
            value = state.code,
            onValueChange = onCodeChange,
            error = state.error,
            enabled = !isLoading
        )
        // Shows state.errorMessage when present and falls back to the generic code_input_error
        // string when it is null.
        if (state.error) {
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = state.errorMessage ?: stringResource(R.string.code_input_error),
                color = getAppColors().textNegative,
                textAlign = TextAlign.Center,
                style = text14Regular
            )
        }
        // Clickable only when the countdown has reached zero and nothing is loading. The text and
        // colour switch on the same canResend value, so the enabled look matches the click
        // behaviour.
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

    // Keyed only on state.code, so a change in isLoading or codeSubmitted alone does not re-run
    // the check. Submission happens when a code change yields exactly six characters while idle
    // and not already submitted. Focus is cleared before calling onCodeSubmit.
    LaunchedEffect(state.code) {
        if (state.code.length == 6 && !isLoading && !state.codeSubmitted) {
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

/**
 * Code step of the sheet variant. Its elements go directly into the caller's weighted inner
 * column, with explicit paddings in place of spacedBy gaps.
 */
@Composable
private fun CodeInputContent(
    state: CodeInputState,
    isLoading: Boolean,
    onCodeChange: (String) -> Unit,
    onCodeSubmit: () -> Unit,
    onChangeEmail: () -> Unit,
    onResendCode: () -> Unit
) {
    // The same one-second clock as the full-screen code step: state survives recomposition and is
    // rebuilt when the step re-enters composition.
    var currentTime by remember { mutableLongStateOf(System.currentTimeMillis()) }
    val focusManager = LocalFocusManager.current

    // Ticks once a second so the resend countdown stays current
    LaunchedEffect(Unit) {
        while (isActive) {
            delay(1000)
            currentTime = System.currentTimeMillis()
        }
    }

    // The same truncating computation as above: 59,900 ms left gives 59 s, shown as 00:59.
    val remainingSeconds = (state.resendAvailableAt - currentTime).coerceAtLeast(0L) / 1000
    val canResend = remainingSeconds == 0L
    val timerDisplay = String.format(Locale.getDefault(), "%02d:%02d", remainingSeconds / 60, remainingSeconds % 60)

    // LoginFormTitle shows the OTP title and a subtitle filled with the address the code went to.
    LoginFormTitle(
        title = stringResource(R.string.auth_otp_title),
        subtitle = stringResource(R.string.auth_otp_subtitle, state.currentEmail)
    )

    // Padding is applied after clickable, so the padded area is part of the tap target. It is
    // disabled while loading and calls onChangeEmail.
    Text(
        text = stringResource(R.string.settings_mail_linked),
        modifier = Modifier
            .clickable(enabled = !isLoading) { onChangeEmail() }
            .padding(top = AppSpacing.spacing03, bottom = AppSpacing.spacing06),
        color = appColors.bgAccent,
        style = text14Regular
    )

    // Positional arguments must follow MobileCodeInputField's parameter order of modifier,
    // codeLength, value, onValueChange, error, enabled, as the named call in the full-screen step
    // shows.
    MobileCodeInputField(
        Modifier.padding(vertical = AppSpacing.spacing06),
        6,
        state.code,
        onCodeChange,
        state.error,
        !isLoading
    )

    // The error text sits below the code field and falls back to code_input_error when no message
    // is provided.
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

    // Padding follows clickable, so the vertical spacing06 area also triggers resend once
    // canResend is true and nothing is loading.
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
        // The codeSubmitted check keeps a code that was already sent from being sent again if the
        // effect runs again with that same six-character value.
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

/**
 * Two dividers with weight(1f) split the leftover width equally, so the "or" label stays centred
 * with 16 dp on each side.
 */
@Composable
fun OrDivider() {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HorizontalDivider(
            modifier = Modifier.weight(1f),
            color = getAppColors().surface02,
        )
        // Colour and size are set directly as Color.Gray and 14.sp rather than taken from the
        // theme's text styles.
        Text(
            text = stringResource(R.string.login_or),
            modifier = Modifier.padding(horizontal = 16.dp),
            color = Color.Gray,
            fontSize = 14.sp,
        )
        HorizontalDivider(
            modifier = Modifier.weight(1f),
            color = getAppColors().surface02,
        )
    }
}

/**
 * Preview of the all-buttons branch with every provider on. isSocialButtonsAboveEmail has no
 * effect here, because the all-buttons branch is checked first.
 */
@Composable
@Preview(showBackground = false)
private fun AuthMethodsAllButtonsPreview() {
    AppTheme {
        // Calls AuthMethodsContent directly with explicit flags, so the preview never reads
        // ExperimentManager and shows the same layout regardless of experiment values.
        AuthMethodsContent(
            state = EmailInputState(),
            isLoading = false,
            isAllButtonsLayout = true,
            isSocialButtonsAboveEmail = true,
            shouldShowGoogleButton = true,
            shouldShowYandexButton = true,
            shouldShowTelegramButton = true,
            shouldShowEmailButton = true,
            onEmailChange = {},
            onContinueClick = {},
            onTelegramClick = {},
            onGoogleClick = {},
            onYandexClick = {},
            onWhyEmailClick = {},
            onAllButtonsEmailStepOpen = {},
        )
    }
}
