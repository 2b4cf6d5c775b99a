/*
 * Renders a full-screen cancellation step: a top-right button that calls onBackToProfileClick,
 * then the step content, which receives the button text, the keep-Pro callback and the renewal
 * date. When showFeedbackSnackbar is true, a feedback message is shown in a snackbar pinned at the
 * top, above the content. One remembered SnackbarHostState is shared by the effect that posts the
 * message and the host that displays it.
 */
package com.telmevik.lagomvpn.cancelsubscription

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.telmevik.resources.R
import com.telmevik.lagomvpn.cancelsubscription.steps.CancelProStepFiveContent
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors

@Composable
fun CancelProStepFourScreen(
    onKeepProClick: () -> Unit,
    onBackToProfileClick: () -> Unit,
    primaryButtonText: String,
    renewalDate: String = "",
    showFeedbackSnackbar: Boolean = true,
) {
    val snackbarHostState = remember { SnackbarHostState() }
    // The string is read here because stringResource is composable and cannot be called inside the
    // LaunchedEffect coroutine.
    val feedbackMessage = stringResource(id = R.string.cancelsub_step7_feedback_snackbar)
    // The effect is keyed on the flag, so it reruns only when the flag changes. showSnackbar
    // suspends until the snackbar is dismissed or times out, and the call is cancelled if the
    // screen leaves composition.
    LaunchedEffect(showFeedbackSnackbar) {
        if (showFeedbackSnackbar) {
            snackbarHostState.showSnackbar(feedbackMessage)
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(appColors.bgPrimary),
        contentAlignment = Alignment.TopStart,
    ) {
        // Status-bar and navigation-bar insets are applied to this Column, so the close button and
        // content clear both system bars.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.statusBars)
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(horizontal = AppSpacing.spacing06),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppSpacing.spacing05),
                contentAlignment = Alignment.CenterEnd,
            ) {
                // The button is clipped before its background is drawn, so the fill takes the 40
                // dp circle shape.
                IconButton(
                    onClick = onBackToProfileClick,
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape)
                        .background(appColors.bgPrimary),
                ) {
                    ComposableSingletonsCancelProStepFourScreen.closeIcon()
                }
            }
            // The arguments are positional, so their order must follow that function's parameters.
            CancelProStepFiveContent(primaryButtonText, onKeepProClick, renewalDate)
        }
        // The host exists only while the flag is true, matching the effect's guard.
        if (showFeedbackSnackbar) {
            // The outer Box has no inset padding, so statusBarsPadding keeps the snackbar below
            // the status bar.
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .statusBarsPadding()
                    .padding(top = AppSpacing.spacing06),
                snackbar = ComposableSingletonsCancelProStepFourScreen.feedbackSnackbar
            )
        }
    }
}
