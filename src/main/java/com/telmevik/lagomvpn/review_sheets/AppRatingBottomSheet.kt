/*
 * Shows a rating sheet where the user taps one of five stars, may then type feedback, and finally
 * sees a thanks message. The caller owns most of the state and passes it in: which variant to use,
 * whether the feedback field is open, its text, the loading flag and whether to show thanks. Each
 * star tap is reported through onRate. AppRatingBottomSheet picks a layout and puts together
 * StarRatingRow, InlineFeedbackInput, SendFeedbackButton and FeedbackThanksContent inside
 * LagomModalBottomSheet. The only state it keeps itself is the selected star count and the focus
 * requester for the feedback field.
 */
package com.telmevik.lagomvpn.review_sheets

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.SmoothExpandVisibility
import com.telmevik.lagomvpn.uikit.custom_widgets.LagomModalBottomSheet
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text12Medium
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text15Medium
import com.telmevik.lagomvpn.uikit.theme.app.text18Medium
import com.telmevik.lagomvpn.uikit.theme.app.text20Medium

import com.telmevik.resources.R

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Emits its nodes straight into the caller's layout with no container of its own, so the parent
 * decides the arrangement. In fullscreen the image gets no top padding, the subtitle gets no
 * bottom padding and there is no button, because the fullscreen caller draws its own button pinned
 * at the bottom.
 */
@Composable
private fun FeedbackThanksContent(
    isFullscreen: Boolean,
    onFeedbackThanksClick: () -> Unit
) {
    Image(
        painter = painterResource(R.drawable.rate_us_hearts),
        contentDescription = null,
        modifier = Modifier
            .size(96.dp)
            .then(if (!isFullscreen) Modifier.padding(top = AppSpacing.spacing05) else Modifier)
    )
    Text(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppSpacing.spacing05),
        text = stringResource(R.string.feedback_step3_title),
        color = appColors.textPrimary,
        style = text20Medium,
        textAlign = TextAlign.Center
    )

    // The bottom padding is 0 in fullscreen because the parent's weighted spacer already fills the
    // space below.
    Text(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = AppSpacing.spacing06,
                top = AppSpacing.spacing05,
                end = AppSpacing.spacing06,
                bottom = if (!isFullscreen) AppSpacing.spacing08 else 0.dp
            ),
        text = stringResource(R.string.feedback_step3_subtitle),
        color = appColors.textTertiary,
        style = text14Regular,
        textAlign = TextAlign.Center
    )

    // The button appears only in the sheet layout; in fullscreen the same onFeedbackThanksClick is
    // wired to the caller's pinned button instead.
    if (!isFullscreen) {
        LagomButton(
            text = stringResource(R.string.button_understand),
            onClick = onFeedbackThanksClick
        )
    }
}

/**
 * Draws five stars in equal-weight columns spread across the width. Each star is tinted by
 * comparing its index with selectedRating. For example, selectedRating 3 gives stars 1–3 in
 * selectedStarColor and stars 4–5 in starColor, and 0 leaves every star unselected.
 */
@Composable
private fun StarRatingRow(
    selectedRating: Int,
    selectedStarColor: Color,
    starColor: Color,
    isExperimentDesign: Boolean,
    onStarClick: (rating: Int) -> Unit
) {
    Row(
        modifier = Modifier
            .padding(top = AppSpacing.spacing06)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // The classic design labels only the first and last star, and the empty strings in between
        // stand for "no label". The experiment design gets an empty list, which is never indexed
        // because of the guard further down.
        val starTitles = if (!isExperimentDesign) {
            listOf(
                stringResource(R.string.bad),
                "",
                "",
                "",
                stringResource(R.string.well)
            )
        } else {
            listOf()
        }
        // The index starts at 1, so the value passed to onStarClick is the rating itself rather
        // than a list position.
        for (index in 1..5) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Builds the accessibility text, for example "1 star" for index 1 and "3 stars"
                // for index 3.
                val description = "$index star${if (index > 1) "s" else ""}"
                val isSelected = selectedRating >= index
                val tint = if (isSelected) selectedStarColor else starColor
                Icon(
                    painter = painterResource(R.drawable.ic_star_30_dp),
                    contentDescription = description,
                    modifier = Modifier
                        .size(30.dp)
                        .clickable { onStarClick(index) },
                    tint = tint
                )
                // The isExperimentDesign check comes first so the empty list is never indexed. The
                // isNotEmpty check skips the middle stars, which have no label.
                if (!isExperimentDesign && starTitles[index - 1].isNotEmpty()) {
                    Text(
                        modifier = Modifier.padding(top = AppSpacing.spacing03),
                        text = starTitles[index - 1],
                        color = starColor,
                        style = text14Regular
                    )
                }
            }
        }
    }
}

/**
 * A controlled text field: the shown text always comes from feedbackText, and edits go back only
 * through onTextChange. While isLoading is true the field is disabled.
 */
@Composable
private fun InlineFeedbackInput(
    feedbackText: String,
    isLoading: Boolean,
    focusRequester: FocusRequester,
    onTextChange: (String) -> Unit
) {
    // The same interaction source is given to BasicTextField and to the decoration box, so the
    // decoration sees the field's real focus and press state.
    val textFieldInteractionSource = remember { MutableInteractionSource() }
    val keyboardController = LocalSoftwareKeyboardController.current

    // Focus the field and open the keyboard after a short delay
    LaunchedEffect(Unit) {
        delay(120L)
        focusRequester.requestFocus()
        // The keyboard controller can be null, in which case the focus request still runs but no
        // keyboard is shown.
        keyboardController?.show()
    }

    // minLines and maxLines are both 6, so the field keeps a fixed height of six lines and longer
    // text scrolls inside it. The decoration box adds only the placeholder, shown while the value
    // is empty. Its container is empty, so the rounded background from the modifier is the only
    // visible surface. The decoration box is always drawn as enabled, even while the field itself
    // is disabled.
    BasicTextField(
        modifier = Modifier
            .padding(top = 16.dp, bottom = 16.dp)
            .fillMaxWidth()
            .background(
                color = appColors.bgTertiary,
                shape = RoundedCornerShape(16.dp)
            )
            .focusRequester(focusRequester),
        value = feedbackText,
        onValueChange = onTextChange,
        enabled = !isLoading,
        textStyle = text12Medium.copy(
            color = appColors.textPrimary
        ),
        singleLine = false,
        maxLines = 6,
        minLines = 6,
        interactionSource = textFieldInteractionSource,
        cursorBrush = SolidColor(appColors.textPrimary),
        decorationBox = { innerTextField ->
            OutlinedTextFieldDefaults.DecorationBox(
                value = feedbackText,
                innerTextField = innerTextField,
                enabled = true,
                singleLine = false,
                visualTransformation = VisualTransformation.None,
                interactionSource = textFieldInteractionSource,
                isError = false,
                placeholder = {
                    Text(
                        text = stringResource(R.string.feedback_step2_placeholder),
                        color = appColors.textTertiary,
                        style = text12Medium
                    )
                },
                container = {}
            )
        }
    )
}

/**
 * Does not disable the button while a send is in progress. Instead it drops taps while isLoading
 * is true, so repeated taps cannot start a second send but the button keeps its normal look.
 */
@Composable
private fun SendFeedbackButton(
    modifier: Modifier = Modifier,
    isLoading: Boolean,
    onClick: () -> Unit
) {
    LagomButton(
        modifier = modifier,
        text = stringResource(R.string.button_send_feedback),
        color = appColors.bgAccent,
        onClick = {
            if (!isLoading) {
                onClick()
            }
        }
    )
}

/**
 * Renders the rating flow in one of two layouts. FULLSCREEN uses a full-height column with the
 * content centered and the action button pinned to the bottom. Any other variant uses sheet
 * content stacked from the top. showFeedbackThanksState overrides the rating content in both
 * layouts. The inline feedback field appears only when showSubtitle is true and
 * inlineFeedbackVisible is set. A variant other than BOTTOM_SHEET or FULLSCREEN shows a compact
 * title with labelled stars and no feedback field.
 */
@Composable
fun AppRatingBottomSheet(
    sheetState: SheetState,
    onRate: (rating: Int) -> Unit,
    onDismissRequest: () -> Unit,
    variant: AppRatingBottomSheetVariant = AppRatingBottomSheetVariant.FULLSCREEN,
    inlineFeedbackVisible: Boolean = false,
    inlineFeedbackText: String = "",
    isInlineFeedbackLoading: Boolean = false,
    onInlineFeedbackTextChange: (String) -> Unit = {},
    onInlineFeedbackSendClick: () -> Unit = {},
    showFeedbackThanksState: Boolean = false,
    onFeedbackThanksClick: () -> Unit = {}
) {
    // Read once and reused both as the unselected star tint and as the subtitle color.
    val textTertiary = appColors.textTertiary
    val isFullscreen = variant == AppRatingBottomSheetVariant.FULLSCREEN
    // False only for variants other than BOTTOM_SHEET and FULLSCREEN; that case switches to the
    // compact title, star labels and a direct onRate call.
    val showSubtitle = variant == AppRatingBottomSheetVariant.BOTTOM_SHEET || isFullscreen
    // The fill color of selected stars is a fixed value that does not follow the theme.
    val starColor = Color(0xFFE7BC12)
    // The selected rating lives only in this sheet, starts at 0 (no stars filled) and goes back to
    // 0 if the sheet leaves composition. The caller learns the rating only through onRate.
    val selectedRating = remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val keyboardController = LocalSoftwareKeyboardController.current
    val inlineFeedbackFocusRequester = remember { FocusRequester() }

    // The effect is keyed on the flag and lives inside the if, so the keyboard is hidden once when
    // the thanks state turns on. This covers the case where the feedback field had opened it.
    if (showFeedbackThanksState) {
        LaunchedEffect(showFeedbackThanksState) {
            keyboardController?.hide()
        }
    }

    LagomModalBottomSheet(
        sheetState = sheetState,
        onDismissRequest = onDismissRequest,
        isFullscreen = isFullscreen
    ) {
        // In fullscreen, the equal-weight spacers above and below keep the content vertically
        // centered, with only the action button sitting below the lower spacer.
        if (isFullscreen) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .statusBarsPadding(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.weight(1f))
                if (showFeedbackThanksState) {
                    FeedbackThanksContent(
                        isFullscreen = true,
                        onFeedbackThanksClick = onFeedbackThanksClick
                    )
                } else {
                    Image(
                        painter = painterResource(R.drawable.lagom_app_icon),
                        contentDescription = null,
                        modifier = Modifier.size(64.dp)
                    )

                    Text(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = AppSpacing.spacing05),
                        text = stringResource(R.string.feedback_step1_title),
                        color = appColors.textPrimary,
                        style = text18Medium,
                        textAlign = TextAlign.Center
                    )

                    Text(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = AppSpacing.spacing06),
                        text = stringResource(R.string.feedback_step1_subtitle),
                        color = textTertiary,
                        style = text15Medium,
                        textAlign = TextAlign.Center
                    )

                    // On a tap the local rating is set first, so the stars update right away.
                    // onRate then runs in a coroutine on the sheet's scope, after the click
                    // handler returns, and it is cancelled if the sheet leaves composition before
                    // it runs.
                    StarRatingRow(
                        selectedRating = selectedRating.intValue,
                        selectedStarColor = starColor,
                        starColor = textTertiary,
                        isExperimentDesign = true,
                        onStarClick = { clickedRating ->
                            selectedRating.intValue = clickedRating
                            scope.launch {
                                onRate(clickedRating)
                            }
                        }
                    )

                    // The focus requester is remembered at sheet level, so it stays the same
                    // object across recompositions while the field is shown and hidden.
                    SmoothExpandVisibility(visible = inlineFeedbackVisible) {
                        InlineFeedbackInput(
                            feedbackText = inlineFeedbackText,
                            isLoading = isInlineFeedbackLoading,
                            focusRequester = inlineFeedbackFocusRequester,
                            onTextChange = onInlineFeedbackTextChange
                        )
                    }
                }

                Spacer(modifier = Modifier.weight(1f))

                // Exactly one bottom action or none is shown: the thanks button takes priority,
                // then the send button while feedback is open. imePadding keeps the button above
                // the keyboard.
                if (showFeedbackThanksState) {
                    LagomButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .navigationBarsPadding()
                            .imePadding()
                            .padding(bottom = 16.dp),
                        text = stringResource(R.string.button_understand),
                        onClick = onFeedbackThanksClick
                    )
                } else if (inlineFeedbackVisible) {
                    SendFeedbackButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .navigationBarsPadding()
                            .imePadding()
                            .padding(bottom = 16.dp),
                        isLoading = isInlineFeedbackLoading,
                        onClick = onInlineFeedbackSendClick
                    )
                }
            }
        } else {
            // The sheet layout stacks everything from the top with no weighted spacers.
            if (showFeedbackThanksState) {
                FeedbackThanksContent(
                    isFullscreen = false,
                    onFeedbackThanksClick = onFeedbackThanksClick
                )
            } else {
                // With a subtitle the title is the centered full-width step title; in the compact
                // variant it is a start-aligned question that wraps its own width.
                Text(
                    modifier = if (showSubtitle) {
                        Modifier.fillMaxWidth()
                    } else {
                        Modifier
                    },
                    text = stringResource(
                        if (showSubtitle) R.string.feedback_step1_title else R.string.how_our_app
                    ),
                    color = appColors.textPrimary,
                    style = text18Medium,
                    textAlign = if (showSubtitle) TextAlign.Center else TextAlign.Start
                )

                if (showSubtitle) {
                    Text(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = AppSpacing.spacing06),
                        text = stringResource(R.string.feedback_step1_subtitle),
                        color = textTertiary,
                        style = text15Medium,
                        textAlign = TextAlign.Center
                    )
                }

                // isExperimentDesign follows showSubtitle, so only the compact variant shows the
                // text labels under the first and last star.
                StarRatingRow(
                    selectedRating = selectedRating.intValue,
                    selectedStarColor = starColor,
                    starColor = textTertiary,
                    isExperimentDesign = showSubtitle,
                    onStarClick = { clickedRating ->
                        selectedRating.intValue = clickedRating
                        if (showSubtitle) {
                            scope.launch {
                                onRate(clickedRating)
                            }
                        } else {
                            // In the compact variant onRate is called right inside the click
                            // handler instead of from a launched coroutine.
                            onRate(clickedRating)
                        }
                    }
                )

                // The compact variant never shows the feedback field, even if
                // inlineFeedbackVisible is true.
                if (showSubtitle) {
                    SmoothExpandVisibility(visible = inlineFeedbackVisible) {
                        Column(
                            horizontalAlignment = Alignment.Start
                        ) {
                            InlineFeedbackInput(
                                feedbackText = inlineFeedbackText,
                                isLoading = isInlineFeedbackLoading,
                                focusRequester = inlineFeedbackFocusRequester,
                                onTextChange = onInlineFeedbackTextChange
                            )

                            // Here the send button expands and collapses together with the field,
                            // unlike fullscreen, where it is pinned at the bottom.
                            SendFeedbackButton(
                                modifier = Modifier.fillMaxWidth(),
                                isLoading = isInlineFeedbackLoading,
                                onClick = onInlineFeedbackSendClick
                            )
                        }
                    }
                }
            }
        }
    }
}
