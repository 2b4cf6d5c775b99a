/*
 * Shows a full-height modal bottom sheet with an image banner, a button and a close link. Tapping
 * the banner or the button calls goToPro, and tapping the link calls goToFree. Each handler runs
 * its callback first and then launches a coroutine that hides the shared sheetState, so the
 * caller's action starts without waiting for the closing animation. onDismissRequest is only
 * handed to LagomModalBottomSheet and is never called from these handlers.
 */
package com.telmevik.lagomvpn.traffic

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.custom_widgets.LagomModalBottomSheet
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Medium
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text20Medium
import com.telmevik.resources.R

import kotlinx.coroutines.launch

@Composable
internal fun DayTrialExpiredBottomSheet(
    onDismissRequest: () -> Unit,
    goToPro: () -> Unit,
    goToFree: () -> Unit,
) {
    // The scope is tied to this composition, so a hide animation still running when the sheet
    // leaves composition is cancelled with it.
    val coroutineScope = rememberCoroutineScope()
    // With skipPartiallyExpanded set to true, the sheet opens straight to full height and hide()
    // moves it from there to hidden, with no half-open state between.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    LagomModalBottomSheet(
        sheetState = sheetState,
        onDismissRequest = onDismissRequest,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Clipping comes before clickable, which keeps the ripple and the touch highlight
            // inside the rounded corners.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(AppRadius.radius08))
                    .clickable {
                        goToPro()
                        coroutineScope.launch { sheetState.hide() }
                    },
                contentAlignment = Alignment.TopCenter,
            ) {
                // The image and the text Column are both children of a TopCenter-aligned Box, so
                // the text is drawn over the top of the picture rather than below it. A null
                // contentDescription marks the image as decorative for accessibility.
                Image(
                    painter = painterResource(R.drawable.infinity_boxes),
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.FillWidth,
                )
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = AppSpacing.spacing08,
                            vertical = AppSpacing.spacing10
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = stringResource(id = R.string.day_trial_activated_title),
                        color = appColors.textPrimary,
                        textAlign = TextAlign.Center,
                        style = text20Medium,
                    )
                    Text(
                        text = stringResource(id = R.string.day_trial_activated_desc),
                        modifier = Modifier.padding(top = AppSpacing.spacing03),
                        color = appColors.textPrimary,
                        textAlign = TextAlign.Center,
                        style = text14Regular,
                    )
                }
            }
            // The button does the same thing as tapping the banner, which gives two ways to reach
            // goToPro.
            LagomButton(
                modifier = Modifier.padding(top = AppSpacing.spacing08),
                text = stringResource(id = R.string.button_get_pro),
                onClick = {
                    goToPro()
                    coroutineScope.launch {
                        // hide() is a suspend call that returns only after the animation ends. The
                        // onClick lambda cannot suspend, so the call must be launched in the
                        // remembered scope.
                        sheetState.hide()
                    }
                },
            )
            // This link is labelled with the close string, but it calls goToFree and not
            // onDismissRequest, so closing here takes the free path.
            Text(
                text = stringResource(id = R.string.close),
                modifier = Modifier
                    .padding(top = AppSpacing.spacing08, bottom = AppSpacing.spacing03)
                    .clickable {
                        goToFree()
                        coroutineScope.launch { sheetState.hide() }
                    },
                color = appColors.textTertiary,
                textAlign = TextAlign.Center,
                style = text14Medium,
            )
        }
    }
}
