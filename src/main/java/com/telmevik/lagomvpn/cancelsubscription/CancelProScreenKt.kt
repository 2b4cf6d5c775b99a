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
    internal val `lambda$-397512966`: @Composable () -> Unit = {
        CancelProScreenContent(
            isLoading = false,
            onCloseClick = {},
            primaryButtonText = stringResource(R.string.cancelsub_save_pro),
            onPrimaryButtonClick = {},
            topBackgroundImageRes = R.drawable.cancel_bg,
            secondaryButtonText = stringResource(R.string.button_cancelsub_unsubscribe),
            onSecondaryButtonClick = { },
            scrollState = ScrollState(0),
            content = ComposableSingletonsCancelProScreen.`lambda$1440549675`
        )
    }

    /**
     * Same step three content as the lambda further down, but with discountPercent = 50 given
     * explicitly instead of left at its default.
     */
    internal val `lambda$-8108271`: @Composable () -> Unit = {
        CancelProStepThreeContent(renewalDate = "19.02.26", discountPercent = 50)
    }

    /**
     * Discount screen holding the step three content that leaves discountPercent at its default.
     */
    internal val `lambda$-265266750`: @Composable () -> Unit = {
        CancelProScreenContent(
            isLoading = false,
            onCloseClick = {},
            primaryButtonText = stringResource(R.string.button_cancelsub_get_discount),
            onPrimaryButtonClick = {},
            topBackgroundImageRes = R.drawable.discount_box,
            secondaryButtonText = stringResource(R.string.button_cancelsub_unsubscribe),
            onSecondaryButtonClick = { },
            scrollState = ScrollState(0),
            content = ComposableSingletonsCancelProScreen.`lambda$881372595`
        )
    }

    /**
     * Step two screen; its secondary button reads button_cancel, not unsubscribe as on the other
     * screens.
     */
    internal val `lambda$-1950464684`: @Composable () -> Unit = {
        CancelProScreenContent(
            isLoading = false,
            onCloseClick = {},
            primaryButtonText = stringResource(R.string.button_cancelsub_stay_with_pro),
            onPrimaryButtonClick = {},
            topBackgroundImageRes = R.drawable.cancel_bg,
            secondaryButtonText = stringResource(R.string.button_cancel),
            onSecondaryButtonClick = { },
            scrollState = ScrollState(0),
            content = ComposableSingletonsCancelProScreen.`lambda$-112402043`
        )
    }

    internal val `lambda$1440549675`: @Composable () -> Unit = {
        CancelProStepOneContent()
    }

    /**
     * isCancellationStep = true; web view toggles are dropped by the no-op callback.
     */
    internal val `lambda$1840339461`: @Composable () -> Unit = {
        CancelProStepFourContent(onChangedMindClick = {}, showChangedMindButton = true)
    }

    internal val `lambda$-112402043`: @Composable () -> Unit = {
        CancelProStepTwoContent()
    }

    /**
     * Matches the discount screen above except that its content passes discountPercent = 50.
     */
    internal val `lambda$-1153475294`: @Composable () -> Unit = {
        CancelProScreenContent(
            isLoading = false,
            onCloseClick = {},
            primaryButtonText = stringResource(R.string.button_cancelsub_get_discount),
            onPrimaryButtonClick = {},
            topBackgroundImageRes = R.drawable.discount_box,
            secondaryButtonText = stringResource(R.string.button_cancelsub_unsubscribe),
            onSecondaryButtonClick = { },
            scrollState = ScrollState(0),
            content = ComposableSingletonsCancelProScreen.`lambda$-8108271`
        )
    }

    internal val `lambda$881372595`: @Composable () -> Unit = {
        CancelProStepThreeContent(renewalDate = "19.02.26")
    }

    internal val `lambda$694972438`: @Composable () -> Unit = {
        CancelProScreenContent(
            isLoading = false,
            onCloseClick = {},
            primaryButtonText = stringResource(R.string.button_cancelsub_stay_with_pro),
            onPrimaryButtonClick = {},
            topBackgroundImageRes = R.drawable.cancel_bg,
            secondaryButtonText = stringResource(R.string.button_cancelsub_unsubscribe),
            onSecondaryButtonClick = { },
            scrollState = ScrollState(0),
            content = ComposableSingletonsCancelProScreen.`lambda$1840339461`
        )
    }

    /**
     * Full step four screen with showWebView fixed to true and a resume button.
     */
    internal val `lambda$348217931`: @Composable () -> Unit = {
        CancelProStepFourScreen(
            onBackToProfileClick = {},
            onKeepProClick = {},
            primaryButtonText = stringResource(R.string.button_cancelsub_resume),
            renewalDate = "19.02.26",
            showFeedbackSnackbar = true
        )
    }
}
