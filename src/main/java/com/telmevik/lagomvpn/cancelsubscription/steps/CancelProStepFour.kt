/*
 * Renders one screen of the Pro cancellation flow: a header with a badge, title and subtitle, then
 * a free-text feedback field, then an optional underlined caption that acts as a button. The
 * composable keeps no state of its own. The caller owns the feedback text, receives each edit
 * through onFeedbackTextChanged, and must pass the new value back in as feedbackText for typing to
 * appear. Taps on the caption go to onChangedMindClick, and showChangedMindButton decides whether
 * the caption is drawn at all.
 */
package com.telmevik.lagomvpn.cancelsubscription.steps

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.LagomTextBadge
import com.telmevik.lagomvpn.uikit.LagomTextBadgeSize
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text24Medium
import com.telmevik.resources.R

/**
 * Only onChangedMindClick is required. With the other defaults the field stays empty, every edit
 * is ignored, and the caption is shown.
 */
@Composable
fun CancelProStepFourContent(
    feedbackText: String = "",
    onFeedbackTextChanged: (String) -> Unit = {},
    onChangedMindClick: () -> Unit,
    showChangedMindButton: Boolean = true,
) {
    // This outer column adds no padding, so the text field and caption span its full width while
    // only the header is inset by spacing06. The field's top padding comes after its 150 dp
    // height, so that gap is taken out of the 150 dp rather than added to it.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header
        Column(
            modifier = Modifier.padding(AppSpacing.spacing06),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
            horizontalAlignment = Alignment.Start,
        ) {
            LagomTextBadge(
                text = stringResource(R.string.cancelsub_step6_tag),
                size = LagomTextBadgeSize.S,
                leadingIcon = painterResource(id = R.drawable.thumb_up_24_dp),
                containerColor = appColors.bgOpaque,
                iconTint = appColors.textSecondary,
                contentColor = appColors.textSecondary,
            )
            // Title and subtitle get their spacing from the header column's spacedBy arrangement,
            // not from padding of their own.
            Text(
                text = stringResource(R.string.cancelsub_step6_title),
                color = appColors.textPrimary,
                style = text24Medium,
            )
            Text(
                text = stringResource(R.string.cancelsub_step6_subtitle),
                color = appColors.textSecondary,
                style = text14Regular,
            )
        }

        // Embedded text field
        OutlinedTextField(
            value = feedbackText,
            onValueChange = onFeedbackTextChanged,
            modifier = Modifier
                .fillMaxWidth()
                .height(150.dp)
                .padding(top = AppSpacing.spacing04),
            textStyle = text14Regular,
            placeholder = ComposableSingletonsCancelProStepFour.feedbackPlaceholderText,
            shape = RoundedCornerShape(AppRadius.radius04),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = appColors.textPrimary,
                unfocusedTextColor = appColors.textPrimary,
                focusedContainerColor = appColors.bgOpaque,
                unfocusedContainerColor = appColors.bgOpaque,
                cursorColor = appColors.bgAccent,
                focusedBorderColor = appColors.bgAccent,
                unfocusedBorderColor = appColors.surface02,
            ),
        )

        // When this is false, nothing takes the caption's place, so the column ends at the text
        // field and onChangedMindClick can't be triggered from this screen.
        if (showChangedMindButton) {
            // Because clickable comes after fillMaxWidth and the top padding, the tap target is
            // the full-width row below that padding, not just the centred words.
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = AppSpacing.spacing06)
                    .clickable(onClick = onChangedMindClick),
                text = stringResource(R.string.cancelsub_step6_caption),
                color = appColors.textSecondary,
                textAlign = TextAlign.Center,
                style = text14Regular.copy(
                    textDecoration = TextDecoration.Underline,
                ),
            )
        }
    }
}

/**
 * Passes only the required callback, so the preview shows the empty field with the caption
 * visible.
 */
@Composable
@Preview
fun CancelProStepFourContentPreview() {
    AppTheme {
        CancelProStepFourContent(
            onChangedMindClick = {},
        )
    }
}
