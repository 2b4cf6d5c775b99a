/*
 * Runs a multi-step subscription cancellation flow in Compose. A local currentStep state chooses
 * which step body, button labels and background CancelProScreenContent shows, while
 * CancelSubscriptionViewModel's viewState supplies the renewal date, feedback text and loading and
 * success flags. From StepThree or StepFour the unsubscribe button asks the view model to cancel,
 * and a cancelRequested flag together with isSuccess then moves the flow to StepFive, which
 * CancelProStepFourScreen draws instead. Every step change resets scrolling and sends an appear
 * metric through CancelSubscriptionMetricsUseCase, tagged with the current tariff. The previews
 * render each step's layout with fixed inputs and no view model.
 */
package com.telmevik.lagomvpn.cancelsubscription

import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject

import com.telmevik.lagomvpn.cancelsubscription.component.CancelProScreenContent
import com.telmevik.lagomvpn.cancelsubscription.presentation.CancelSubscriptionViewModel
import com.telmevik.lagomvpn.cancelsubscription.steps.CancelProStep
import com.telmevik.lagomvpn.cancelsubscription.steps.CancelProStepFourContent
import com.telmevik.lagomvpn.cancelsubscription.steps.CancelProStepOneContent
import com.telmevik.lagomvpn.cancelsubscription.steps.CancelProStepThreeContent
import com.telmevik.lagomvpn.cancelsubscription.steps.CancelProStepTwoContent
import com.telmevik.lagomvpn.cancelsubscription.usecases.CancelSubscriptionMetricEvent
import com.telmevik.lagomvpn.cancelsubscription.usecases.CancelSubscriptionMetricsUseCase
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.resources.R

/**
 * startFromReactivation opens directly on StepFive and hides that screen's feedback snackbar; the
 * view model and metrics use case default to Koin-provided instances, so callers can pass their
 * own.
 */
@Composable
fun CancelProScreen(
    startFromReactivation: Boolean = false,
    onNavigateToMain: (showSnackbar: Boolean) -> Unit,
    onNavigateBack: (openMainScreen: Boolean) -> Unit,
    cancelSubscriptionViewModel: CancelSubscriptionViewModel = koinViewModel(),
    metricsUseCase: CancelSubscriptionMetricsUseCase = koinInject(),
) {
    // Collected with lifecycle awareness; the callbacks below read cancelState as of the latest
    // recomposition.
    val cancelState by cancelSubscriptionViewModel.viewState.collectAsStateWithLifecycle()

    // Keyed on startFromReactivation, so a changed argument discards the current step and restarts
    // at the matching first step.
    var currentStep by remember(startFromReactivation) {
        mutableStateOf(
            if (startFromReactivation) CancelProStep.StepFive else CancelProStep.StepOne
        )
    }
    // Tells a success caused by this screen's cancel tap apart from an isSuccess that is already
    // true in the view model state, so opening the screen in that state does not jump to StepFive.
    var cancelRequested by remember { mutableStateOf(false) }
    // Filled by the StepTwo reason picker and sent with the StepFour metrics; it keeps its initial
    // value if no reason was picked.
    var selectedReason by remember { mutableStateOf("") }
    // One scroll state is shared by every step, which is why it has to be reset on each step
    // change.
    val scrollState = rememberScrollState()

    // Attaches the tariff from the current state to every event; reason and screen are only passed
    // for events that carry them.
    fun track(event: CancelSubscriptionMetricEvent, reason: String = "", screen: String = "") {
        metricsUseCase.trackEvent(event, cancelState.unsubscribeTariff, reason, screen)
    }

    // Scroll back to the top whenever the step changes.
    LaunchedEffect(currentStep) {
        scrollState.scrollTo(0)
    }

    // Keyed on both flags, so it reruns when either changes: a tap sets cancelRequested while
    // isSuccess is still false and nothing happens; when the view model later reports success, the
    // step becomes StepFive and the flag is cleared so a later success cannot trigger it again.
    LaunchedEffect(cancelState.isSuccess, cancelRequested) {
        if (cancelRequested && cancelState.isSuccess) {
            currentStep = CancelProStep.StepFive
            cancelRequested = false
        }
    }

    // Also fires on first composition if isResumeSuccess is already true, sending the user
    // straight to main.
    LaunchedEffect(cancelState.isResumeSuccess) {
        if (cancelState.isResumeSuccess) {
            onNavigateToMain(true)
        }
    }

    // Runs once per entry into a step, including the initial one. StepThree reports the step 5
    // event and StepFour the step 4 event, and StepFour includes the reason as read at that
    // moment.
    LaunchedEffect(currentStep) {
        when (currentStep) {
            CancelProStep.StepOne -> track(CancelSubscriptionMetricEvent.UNSUB_STEP_1_APPEAR)
            CancelProStep.StepTwo -> track(CancelSubscriptionMetricEvent.UNSUB_STEP_2_APPEAR)
            CancelProStep.StepThree -> track(CancelSubscriptionMetricEvent.UNSUB_STEP_5_APPEAR)
            CancelProStep.StepFour -> track(CancelSubscriptionMetricEvent.UNSUB_STEP_4_APPEAR, reason = selectedReason)
            CancelProStep.StepFive -> track(CancelSubscriptionMetricEvent.UNSUB_REACTIVATION_SCREEN_APPEAR)
        }
    }

    // Clears the feedback text held in the view model before leaving, so it does not reappear the
    // next time the flow opens.
    val onDismissToMain = {
        cancelSubscriptionViewModel.clearFeedbackText()
        onNavigateToMain(true)
    }

    // The loading check stops a second resume request while one is in flight; navigation happens
    // later through the isResumeSuccess effect.
    val onResume = {
        if (!cancelState.isLoading) cancelSubscriptionViewModel.resumeSubscription()
    }

    // Clears cancelRequested before resuming, so a cancel success arriving late cannot move the
    // step again.
    val onKeepPro = {
        cancelRequested = false
        track(CancelSubscriptionMetricEvent.UNSUB_REACTIVATION_SCREEN_KEEP_PRO)
        onResume()
    }

    // Wired to the secondary (unsubscribe) button below. StepOne goes to StepTwo and StepTwo goes
    // to StepThree, while StepThree and StepFour request cancellation instead of advancing.
    val onPrimary = {
        when (currentStep) {
            CancelProStep.StepOne -> {
                track(CancelSubscriptionMetricEvent.UNSUB_STEP_0_TAP, screen = currentStep.asUnsubScreen())
                currentStep = CancelProStep.StepTwo
            }
            CancelProStep.StepTwo -> {
                track(CancelSubscriptionMetricEvent.UNSUB_STEP_0_TAP, screen = currentStep.asUnsubScreen())
                currentStep = CancelProStep.StepThree
            }
            CancelProStep.StepThree, CancelProStep.StepFour -> {
                // Repeated taps during a running request send neither the metric nor a second
                // cancel call.
                if (!cancelState.isLoading) {
                    track(CancelSubscriptionMetricEvent.UNSUB_STEP_0_TAP, screen = currentStep.asUnsubScreen())
                    cancelRequested = true
                    cancelSubscriptionViewModel.cancelSubscription()
                }
            }
            CancelProStep.StepFive -> {}
        }
        Unit
    }

    // Drops any pending cancel, clears the feedback and reports which screen was closed before
    // navigating back with true.
    val onClose = {
        cancelRequested = false
        cancelSubscriptionViewModel.clearFeedbackText()
        track(CancelSubscriptionMetricEvent.UNSUB_CLOSE, screen = currentStep.asUnsubScreen())
        onNavigateBack(true)
    }

    // Wired to the primary button. It sends the keep-Pro metric for the current step, then leaves
    // to main with the snackbar flag set.
    val onKeep: () -> Unit = {
        when (currentStep) {
            CancelProStep.StepOne -> track(CancelSubscriptionMetricEvent.UNSUB_STEP_1_KEEP_PRO)
            CancelProStep.StepTwo -> track(CancelSubscriptionMetricEvent.UNSUB_STEP_2_KEEP_PRO)
            CancelProStep.StepThree -> track(CancelSubscriptionMetricEvent.UNSUB_STEP_5_KEEP_PRO)
            CancelProStep.StepFour -> track(CancelSubscriptionMetricEvent.UNSUB_STEP_4_KEEP_PRO, reason = selectedReason)
            CancelProStep.StepFive -> Unit
        }
        onDismissToMain()
    }

    // StepThree shows the feedback form built by CancelProStepFourContent, with its text flowing
    // from the view model state out and back through onFeedbackTextChanged. StepFour shows
    // CancelProStepThreeContent with a fixed 50 percent discount.
    val stepContent: @Composable () -> Unit = {
        when (currentStep) {
            CancelProStep.StepOne -> CancelProStepOneContent(renewalDate = cancelState.renewalDate)
            // Every selection stores the reason and sends its own metric, so changing the choice
            // twice sends two events.
            CancelProStep.StepTwo -> CancelProStepTwoContent(
                onReasonSelected = { reason ->
                    selectedReason = reason
                    track(CancelSubscriptionMetricEvent.UNSUB_STEP_2_REASON_CHOOSE, reason = reason)
                },
            )
            CancelProStep.StepThree -> CancelProStepFourContent(
                feedbackText = cancelState.feedbackText,
                onFeedbackTextChanged = cancelSubscriptionViewModel::onFeedbackTextChanged,
                onChangedMindClick = {
                    track(CancelSubscriptionMetricEvent.UNSUB_STEP_5_CHANGED_DECISION)
                    onDismissToMain()
                },
                showChangedMindButton = true,
            )
            CancelProStep.StepFour -> CancelProStepThreeContent(renewalDate = cancelState.renewalDate, discountPercent = 50)
            // StepFive is rendered by CancelProStepFourScreen below, so this branch is not reached.
            else -> CancelProStepOneContent()
        }
    }

    // StepFive replaces the whole layout, and the return skips the button setup below; "back to
    // profile" navigates back with false, unlike close.
    if (currentStep == CancelProStep.StepFive) {
        CancelProStepFourScreen(
            primaryButtonText = stringResource(R.string.button_cancelsub_resume),
            renewalDate = cancelState.renewalDate,
            showFeedbackSnackbar = !startFromReactivation,
            onKeepProClick = onKeepPro,
            onBackToProfileClick = { onNavigateBack(false) }
        )
        return
    }

    // The spinner shows only on StepTwo and StepThree, so a cancel started from StepFour runs
    // without one, though the loading guard in onPrimary still applies.
    val isLoadingForStep = cancelState.isLoading &&
        (currentStep == CancelProStep.StepTwo || currentStep == CancelProStep.StepThree)

    // The else branch only covers StepFour here, because StepFive returned above.
    val primaryText = when (currentStep) {
        CancelProStep.StepOne -> stringResource(R.string.cancelsub_save_pro)
        CancelProStep.StepTwo, CancelProStep.StepThree -> stringResource(R.string.button_cancelsub_stay_with_pro)
        else -> stringResource(R.string.button_cancelsub_get_discount)
    }
    val textSecondButton = stringResource(R.string.button_cancelsub_unsubscribe)
    // Holds a drawable id for the top background, not a boolean: discount_box on StepFour,
    // cancel_bg on the other steps.
    val isSecondButtonVisible = if (currentStep != CancelProStep.StepFour) {
        R.drawable.cancel_bg
    } else {
        R.drawable.discount_box
    }

    // The buttons are cross-wired on purpose: primary runs onKeep (stay) and secondary runs
    // onPrimary (advance or cancel).
    CancelProScreenContent(
        isLoading = isLoadingForStep,
        onCloseClick = onClose,
        primaryButtonText = primaryText,
        onPrimaryButtonClick = onKeep,
        secondaryButtonText = textSecondButton,
        onSecondaryButtonClick = onPrimary,
        topBackgroundImageRes = isSecondButtonVisible,
        content = stepContent,
        scrollState = scrollState,
    )
}

/**
 * Builds the screen label for metrics. StepThree maps to "step_5", and the else branch gives
 * "step_4" for both StepFour and StepFive, so closing on StepFour reports "step_4".
 */
private fun CancelProStep.asUnsubScreen(): String = when (this) {
    CancelProStep.StepOne -> "step_1"
    CancelProStep.StepTwo -> "step_2"
    CancelProStep.StepThree -> "step_5"
    else -> "step_4"
}

/**
 * Renders the StepOne layout with a fixed renewal date and no-op callbacks.
 */
@Preview
@Composable
fun CancelProScreenPreviewStepOne() {
    AppTheme {
        CancelProScreenContent(
            onCloseClick = {},
            primaryButtonText = stringResource(R.string.cancelsub_save_pro),
            onPrimaryButtonClick = {},
            secondaryButtonText = stringResource(R.string.button_cancelsub_unsubscribe),
            onSecondaryButtonClick = {},
            content = { CancelProStepOneContent(renewalDate = "Sep 1, 2025") },
            topBackgroundImageRes = R.drawable.cancel_bg,
            scrollState = rememberScrollState(),
        )
    }
}

/**
 * Renders the StepTwo reason list with a no-op selection handler.
 */
@Preview
@Composable
fun CancelProScreenPreviewStepTwo() {
    AppTheme {
        CancelProScreenContent(
            onCloseClick = {},
            primaryButtonText = stringResource(R.string.button_cancelsub_stay_with_pro),
            onPrimaryButtonClick = {},
            secondaryButtonText = stringResource(R.string.button_cancelsub_unsubscribe),
            onSecondaryButtonClick = {},
            content = { CancelProStepTwoContent({}) },
            topBackgroundImageRes = R.drawable.cancel_bg,
            scrollState = rememberScrollState(),
        )
    }
}

/**
 * Renders the StepThree feedback form with empty text and the changed-mind button shown.
 */
@Preview
@Composable
fun CancelProScreenPreviewStepThree() {
    AppTheme {
        CancelProScreenContent(
            onCloseClick = {},
            primaryButtonText = stringResource(R.string.button_cancelsub_stay_with_pro),
            onPrimaryButtonClick = {},
            secondaryButtonText = stringResource(R.string.button_cancelsub_unsubscribe),
            onSecondaryButtonClick = {},
            content = {
                CancelProStepFourContent(
                    feedbackText = "",
                    onFeedbackTextChanged = {},
                    onChangedMindClick = {},
                    showChangedMindButton = true,
                )
            },
            topBackgroundImageRes = R.drawable.cancel_bg,
            scrollState = rememberScrollState(),
        )
    }
}

/**
 * Renders the StepFour discount offer with the discount_box background and a 50 percent discount.
 */
@Preview
@Composable
fun CancelProScreenPreviewStepFour() {
    AppTheme {
        CancelProScreenContent(
            onCloseClick = {},
            primaryButtonText = stringResource(R.string.button_cancelsub_get_discount),
            onPrimaryButtonClick = {},
            secondaryButtonText = stringResource(R.string.button_cancelsub_unsubscribe),
            onSecondaryButtonClick = {},
            content = {
                CancelProStepThreeContent(
                    renewalDate = "Sep 1, 2025",
                    discountPercent = 50,
                )
            },
            topBackgroundImageRes = R.drawable.discount_box,
            scrollState = rememberScrollState(),
        )
    }
}

/**
 * Renders StepFive as reached after cancelling, with the feedback snackbar shown.
 */
@Preview
@Composable
fun CancelProScreenPreviewStepFive() {
    AppTheme {
        CancelProStepFourScreen(
            primaryButtonText = stringResource(R.string.button_cancelsub_resume),
            renewalDate = "Sep 1, 2025",
            showFeedbackSnackbar = true,
            onKeepProClick = {},
            onBackToProfileClick = {},
        )
    }
}

/**
 * Renders StepFive as entered from reactivation, where the screen passes false for the snackbar.
 */
@Preview
@Composable
fun CancelProScreenPreviewReactivation() {
    AppTheme {
        CancelProStepFourScreen(
            primaryButtonText = stringResource(R.string.button_cancelsub_resume),
            renewalDate = "Sep 1, 2025",
            showFeedbackSnackbar = false,
            onKeepProClick = {},
            onBackToProfileClick = {},
        )
    }
}
