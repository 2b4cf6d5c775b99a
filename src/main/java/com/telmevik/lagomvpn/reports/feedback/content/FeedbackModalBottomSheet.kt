/*
 * Shows the feedback bottom sheet as a stateless composable: everything it displays comes from
 * FeedbackState, and every user action goes back out through a callback. The input field shows
 * state.text and reports edits through onTextChange. The send button is enabled by
 * isSendButtonEnabled and shows a spinner instead of its label while isLoading is true. Two
 * previews render the default state and the loading state.
 */
package com.telmevik.lagomvpn.reports.feedback.content

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.reports.R
import com.telmevik.lagomvpn.reports.feedback.FeedbackState
import com.telmevik.lagomvpn.reports.feedback.component.FeedbackInputField
import com.telmevik.lagomvpn.uikit.custom_widgets.LagomModalBottomSheet
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text20Medium

@Composable
internal fun FeedbackModalBottomSheet(
    state: FeedbackState,
    sheetState: SheetState,
    onTextChange: (String) -> Unit,
    onSendClick: () -> Unit,
    onDismissRequest: () -> Unit
) {
    // sheetState and onDismissRequest are passed straight through, so the caller owns the sheet's
    // visibility and its dismissal handling.
    LagomModalBottomSheet(
        sheetState = sheetState,
        onDismissRequest = onDismissRequest
    ) {
        Text(
            text = stringResource(R.string.feedback_step1_title),
            style = text20Medium,
            color = appColors.textPrimary
        )

        // The field shows only state.text, so typed text appears only once the caller writes the
        // onTextChange value back into state.
        FeedbackInputField(
            modifier = Modifier
                .padding(top = AppSpacing.spacing06)
                .fillMaxWidth(),
            value = state.text,
            onValueChange = onTextChange
        )

        // A disabled Material3 Button ignores clicks. The disabled colors keep textPrimary for
        // content, so only the background changes to bgOpaque.
        Button(
            onClick = onSendClick,
            modifier = Modifier
                .padding(top = 20.dp)
                .fillMaxWidth(),
            enabled = state.isSendButtonEnabled,
            colors = ButtonColors(
                containerColor = appColors.bgAccent,
                contentColor = appColors.textPrimary,
                disabledContainerColor = appColors.bgOpaque,
                disabledContentColor = appColors.textPrimary
            ),
            contentPadding = PaddingValues(AppSpacing.spacing06)
        ) {
            // The button's enabled flag is not tied to isLoading here, so whether it can be
            // clicked while loading depends only on isSendButtonEnabled.
            if (state.isLoading) {
                CircularProgressIndicator(
                    color = Color.White,
                    modifier = Modifier.size(16.dp)
                )
            } else {
                Text(
                    text = stringResource(R.string.button_send_feedback),
                    style = text14Regular
                )
            }
        }
    }
}

@Preview
@Composable
private fun FeedbackModalBottomSheetPreview() {
    FeedbackModalBottomSheet(
        state = FeedbackState(),
        sheetState = rememberModalBottomSheetState(),
        onTextChange = {},
        onSendClick = {},
        onDismissRequest = {}
    )
}

/**
 * Sets isLoading to true so the preview shows the spinner in place of the send label.
 */
@Preview
@Composable
private fun FeedbackModalBottomSheetLoadingPreview() {
    FeedbackModalBottomSheet(
        state = FeedbackState(isLoading = true),
        sheetState = rememberModalBottomSheetState(),
        onTextChange = {},
        onSendClick = {},
        onDismissRequest = {}
    )
}
