/*
 * Supplies fixed composable lambdas for previews of the cancel-subscription flow. Each screen is a
 * frame built from CancelProScreenContent or CancelProStepFourScreen with no-op callbacks. Screen
 * lambdas point at content lambdas in the same object, so step contents are shared: both discount
 * screens use step three, the feedback screen uses step four, and the step one and step two
 * screens use their own steps. Some screen lambdas refer to content lambdas declared further down.
 * This works because the reference is read only when the lambda runs, after the object has
 * finished initializing.
 */
package com.telmevik.lagomvpn.cancelsubscription

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.telmevik.lagomvpn.cancelsubscription.component.CancelProScreenContent
import com.telmevik.lagomvpn.cancelsubscription.steps.CancelProStepFourContent
import com.telmevik.lagomvpn.cancelsubscription.steps.CancelProStepOneContent
import com.telmevik.lagomvpn.cancelsubscription.steps.CancelProStepThreeContent
import com.telmevik.lagomvpn.cancelsubscription.steps.CancelProStepTwoContent
import com.telmevik.resources.R

/**
 * Fixed composable lambdas for the cancel flow; callbacks are no-ops and the expiration text is a
 * literal.
 */
object ComposableSingletonsCancelProScreen {
    /**
     * Step one screen: a save-pro button over cancel_bg, with StepOne content. ScrollState(0) is
     * built anew on each run of the lambda, so scrolling resets to the top.
     */
    internal val stepOneScreenPreview: @Composable () -> Unit = {
        CancelProScreenContent(
            isLoading = false,
            onCloseClick = {},
            primaryButtonText = stringResource(R.string.cancelsub_save_pro),
            onPrimaryButtonClick = {},
            topBackgroundImageRes = R.drawable.cancel_bg,
            secondaryButtonText = stringResource(R.string.button_cancelsub_unsubscribe),
            onSecondaryButtonClick = { },
            scrollState = ScrollState(0),
            content = ComposableSingletonsCancelProScreen.stepOneContent
        )
    }

    /**
     * Same step three content as the lambda further down, but with discountPercent = 50 given
     * explicitly instead of left at its default.
     */
    internal val stepThreeHalfPriceContent: @Composable () -> Unit = {
        CancelProStepThreeContent(renewalDate = "19.02.26", discountPercent = 50)
    }

    /**
     * Discount screen holding the step three content that leaves discountPercent at its default.
     */
    internal val discountScreenPreview: @Composable () -> Unit = {
        CancelProScreenContent(
            isLoading = false,
            onCloseClick = {},
            primaryButtonText = stringResource(R.string.button_cancelsub_get_discount),
            onPrimaryButtonClick = {},
            topBackgroundImageRes = R.drawable.discount_box,
            secondaryButtonText = stringResource(R.string.button_cancelsub_unsubscribe),
            onSecondaryButtonClick = { },
            scrollState = ScrollState(0),
            content = ComposableSingletonsCancelProScreen.stepThreeContent
        )
    }

    /**
     * Step two screen; its secondary button reads button_cancel, not unsubscribe as on the other
     * screens.
     */
    internal val stepTwoScreenPreview: @Composable () -> Unit = {
        CancelProScreenContent(
            isLoading = false,
            onCloseClick = {},
            primaryButtonText = stringResource(R.string.button_cancelsub_stay_with_pro),
            onPrimaryButtonClick = {},
            topBackgroundImageRes = R.drawable.cancel_bg,
            secondaryButtonText = stringResource(R.string.button_cancel),
            onSecondaryButtonClick = { },
            scrollState = ScrollState(0),
            content = ComposableSingletonsCancelProScreen.stepTwoContent
        )
    }

    /**
     * Nothing is passed, so step one shows only its own defaults; stepOneScreenPreview places it
     * under the save-pro button.
     */
    internal val stepOneContent: @Composable () -> Unit = {
        CancelProStepOneContent()
    }

    /**
     * isCancellationStep = true; web view toggles are dropped by the no-op callback.
     */
    internal val stepFourContent: @Composable () -> Unit = {
        CancelProStepFourContent(onChangedMindClick = {}, showChangedMindButton = true)
    }

    /**
     * Step two content with all defaults, shown in stepTwoScreenPreview beneath the stay-with-pro
     * and cancel buttons.
     */
    internal val stepTwoContent: @Composable () -> Unit = {
        CancelProStepTwoContent()
    }

    /**
     * Matches the discount screen above except that its content passes discountPercent = 50.
     */
    internal val halfPriceDiscountScreenPreview: @Composable () -> Unit = {
        CancelProScreenContent(
            isLoading = false,
            onCloseClick = {},
            primaryButtonText = stringResource(R.string.button_cancelsub_get_discount),
            onPrimaryButtonClick = {},
            topBackgroundImageRes = R.drawable.discount_box,
            secondaryButtonText = stringResource(R.string.button_cancelsub_unsubscribe),
            onSecondaryButtonClick = { },
            scrollState = ScrollState(0),
            content = ComposableSingletonsCancelProScreen.stepThreeHalfPriceContent
        )
    }

    /**
     * Only the renewal text is passed, so the discount percent falls back to whatever default
     * CancelProStepThreeContent declares. Comparing the two discount screens shows the effect of
     * passing 50 instead.
     */
    internal val stepThreeContent: @Composable () -> Unit = {
        CancelProStepThreeContent(renewalDate = "19.02.26")
    }

    /**
     * Feedback screen: the stay-with-pro button over cancel_bg, with step four content whose
     * changed-mind button is shown but does nothing. Unlike stepFourScreenPreview, it is built on
     * CancelProScreenContent, so it gets the shared two-button frame and a scroll state that
     * resets on each run.
     */
    internal val feedbackScreenPreview: @Composable () -> Unit = {
        CancelProScreenContent(
            isLoading = false,
            onCloseClick = {},
            primaryButtonText = stringResource(R.string.button_cancelsub_stay_with_pro),
            onPrimaryButtonClick = {},
            topBackgroundImageRes = R.drawable.cancel_bg,
            secondaryButtonText = stringResource(R.string.button_cancelsub_unsubscribe),
            onSecondaryButtonClick = { },
            scrollState = ScrollState(0),
            content = ComposableSingletonsCancelProScreen.stepFourContent
        )
    }

    /**
     * Full step four screen with showWebView fixed to true and a resume button.
     */
    internal val stepFourScreenPreview: @Composable () -> Unit = {
        CancelProStepFourScreen(
            onBackToProfileClick = {},
            onKeepProClick = {},
            primaryButtonText = stringResource(R.string.button_cancelsub_resume),
            renewalDate = "19.02.26",
            showFeedbackSnackbar = true
        )
    }
}
