/*
 * Holds two reusable composable lambdas: a preview of step four content with empty feedback and
 * no-op callbacks, and a placeholder label for the feedback input.
 */
package com.telmevik.lagomvpn.cancelsubscription.steps

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.telmevik.lagomvpn.uikit.theme.app.getAppColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.resources.R

internal object ComposableSingletonsCancelProStepFour {
    internal val stepFourPreview: @Composable () -> Unit = {
        CancelProStepFourContent(
            feedbackText = "",
            onFeedbackTextChanged = {},
            onChangedMindClick = {},
        )
    }

    /**
     * Resolves its text and colour only when composed, not when the object is created, since
     * stringResource must run inside a composition.
     */
    internal val feedbackPlaceholderText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.cancelsub_step6_input),
            color = getAppColors().textTertiary,
            style = text14Regular,
        )
    }
}
