/*
 * Renders the bottom area of an onboarding pager: an optional legal agreement line above either a
 * single primary button or a skip-plus-primary pair. Each block gets its own flag from
 * rememberFooterVisibility, which starts hidden and turns visible after the first composition when
 * animateEntrance is set, so AnimatedVisibility plays delayed fade-ins. Changing animationKey
 * discards the remembered flags and replays that entrance. Changing isLastPage cross-fades the
 * button area through AnimatedContent.
 */
package com.telmevik.lagomvpn.onboarding.content

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.PrivacyPolicyText
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.resources.R

/** The onboarding footer handles privacy copy and primary/secondary onboarding actions. */
@Composable
fun OnboardingFooter(
    pageIndex: Int,
    isLastPage: Boolean,
    skipTextRes: Int,
    buttonText: String,
    showPrivacyPolicy: Boolean = pageIndex == 0,
    showSecondaryAction: Boolean = isLastPage,
    animateEntrance: Boolean = false,
    animationKey: Any = Unit,
    onNextClick: () -> Unit,
    onSkipClick: () -> Unit,
    onPrivacyPolicyClicked: () -> Unit,
    onTermsOfUseClicked: () -> Unit,
    modifier: Modifier = Modifier
) {
    val hasSecondaryAction = showSecondaryAction
    // Distinct suffixed keys give the legal text and the buttons separate flags, and both reset
    // whenever animationKey or animateEntrance changes.
    val privacyVisible = rememberFooterVisibility(
        animateEntrance = animateEntrance,
        animationKey = "$animationKey-privacy"
    )
    val buttonVisible = rememberFooterVisibility(
        animateEntrance = animateEntrance,
        animationKey = "$animationKey-button"
    )

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = AppSpacing.spacing06)
            .padding(bottom = AppSpacing.spacing06),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // By default this is true only on the first page, pageIndex 0. The check sits outside
        // AnimatedVisibility, so turning it off removes the text with no transition.
        if (showPrivacyPolicy) {
            // Exit is None, so when the flag resets the text disappears at once and only the
            // entrance animates. With a 520 ms delay and a 280 ms fade, the entrance ends at 800
            // ms.
            AnimatedVisibility(
                visible = privacyVisible,
                enter = footerFadeIn(delayMillis = 520),
                exit = ExitTransition.None,
            ) {
                PrivacyPolicyText(
                    modifier = Modifier.padding(bottom = 24.dp),
                    agreementTextRes = R.string.legal_onboarding_step1,
                    onPrivacyPolicyClicked = onPrivacyPolicyClicked,
                    onTermsOfUseClicked = onTermsOfUseClicked
                )
            }

        }

        // Starts 80 ms after the legal text, so this fade ends at 880 ms and the buttons settle
        // last.
        AnimatedVisibility(
            visible = buttonVisible,
            enter = footerFadeIn(delayMillis = 600),
            exit = ExitTransition.None,
        ) {
            // Incoming content fades in over 260 ms while sliding up from one fifth of its own
            // height over 320 ms, so a 100 px block starts 20 px low. Outgoing content fades out
            // in 200 ms.
            AnimatedContent(
                targetState = isLastPage,
                transitionSpec = {
                    (fadeIn(animationSpec = tween(260)) +
                        slideInVertically(animationSpec = tween(320)) { it / 5 }) togetherWith
                        fadeOut(animationSpec = tween(200))
                },
                label = "footer_content",
            ) { lastPage ->
                if (hasSecondaryAction || lastPage) {
                    // hasSecondaryAction comes from the outer scope, so passing
                    // showSecondaryAction true keeps the skip pair on every page, whatever
                    // lastPage is.
                    LastPageFooterActions(
                        skipTextRes = skipTextRes,
                        buttonText = buttonText,
                        onSkipClick = onSkipClick,
                        onNextClick = onNextClick
                    )
                } else {
                    PrimaryFooterButton(
                        text = buttonText,
                        onClick = onNextClick
                    )
                }
            }
        }
    }
}

@Composable
private fun LastPageFooterActions(
    skipTextRes: Int,
    buttonText: String,
    onSkipClick: () -> Unit,
    onNextClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing05),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Skip sits above the primary action. skipTextRes is resolved here, so it must be a valid
        // string resource id.
        SecondaryFooterButton(
            text = stringResource(id = skipTextRes),
            onClick = onSkipClick,
        )

        PrimaryFooterButton(
            text = buttonText,
            onClick = onNextClick
        )
    }
}

/**
 * Handles the Primary button onboarding
 *
 * @param text Button label.
 * @param onClick Called when the button is pressed.
 */

@Composable
fun PrimaryFooterButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    LagomButton(
        modifier = modifier.fillMaxWidth(),
        text = text,
        color = appColors.bgAccent,
        onClick = onClick
    )
}

/**
 * Handles the Secondary button onboarding
 *
 * @param text Button label.
 * @param onClick Called when the button is pressed.
 */

@Composable
fun SecondaryFooterButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // With a transparent background only the secondary text colour shows, so this reads as a text
    // link next to the accent-filled primary button.
    LagomButton(
        modifier = modifier.fillMaxWidth(),
        text = text,
        color = Color.Transparent,
        textColor = appColors.textSecondary,
        onClick = onClick,
    )
}

@Composable
private fun rememberFooterVisibility(animateEntrance: Boolean, animationKey: Any): Boolean {
    // Keyed on both arguments, so a new animationKey builds fresh state. It starts false when the
    // entrance should animate and true otherwise.
    val visible = remember(animationKey, animateEntrance) {
        mutableStateOf(!animateEntrance)
    }
    // Runs after the first composition. With animateEntrance true the flag goes from false to
    // true, which gives AnimatedVisibility a change to animate. With false it stays true, and the
    // content appears without animation.
    LaunchedEffect(animationKey, animateEntrance) {
        visible.value = !animateEntrance
        if (animateEntrance) {
            visible.value = true
        }
    }
    return visible.value
}

/**
 * The shared 280 ms fade for both footer blocks; only the start delay differs.
 */
private fun footerFadeIn(delayMillis: Int): EnterTransition =
    fadeIn(animationSpec = tween(durationMillis = 280, delayMillis = delayMillis))
