/*
 * Builds the full-screen layout for cancelling a Pro subscription. A tinted header image with a
 * close button sits at the top. A rounded bottom sheet overlaps it, holding caller-supplied
 * scrollable content above two fixed action buttons. An optional progress spinner is drawn on top.
 * The screen keeps no state of its own: the caller passes loading, texts, click callbacks and the
 * scroll state in, and gets clicks back through the callbacks.
 */
package com.telmevik.lagomvpn.cancelsubscription.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.resources.R

/**
 * Stateless: the caller owns scrollState, so scroll position survives only as long as the caller
 * keeps it. The content lambda is placed inside a padded column within the scrollable area. Only
 * isLoading, modifier and topBackgroundImageRes have defaults.
 */
@Composable
fun CancelProScreenContent(
    isLoading: Boolean = false,
    onCloseClick: () -> Unit,
    primaryButtonText: String,
    onPrimaryButtonClick: () -> Unit,
    secondaryButtonText: String,
    onSecondaryButtonClick: () -> Unit,
    modifier: Modifier = Modifier,
    topBackgroundImageRes: Int = R.drawable.cancel_bg,
    content: @Composable () -> Unit,
    scrollState: ScrollState
) {
    // The top image is color-tinted, except for the discount box artwork
    val topBackgroundTintColor: Color? = when (topBackgroundImageRes) {
        // The default artwork and any unrecognised resource get the same tint, so only
        // discount_box is drawn untinted.
        R.drawable.cancel_bg -> Color(0xFF624AFF)
        R.drawable.discount_box -> null
        else -> Color(0xFF624AFF)
    }
    // Children are stacked in declaration order, so the sheet paints over the header image and the
    // loading overlay paints over both.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(appColors.bgPrimary)
    ) {
        Box(
            modifier = Modifier.fillMaxWidth()
        ) {
            // The image is scaled with Fit and aligned to the top, so it keeps its aspect ratio
            // and any spare height stays empty below it.
            Image(
                painter = painterResource(id = topBackgroundImageRes),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .drawWithContent {
                        // The image is drawn first and the tint rectangle second. With
                        // BlendMode.Color the result takes hue and saturation from the tint and
                        // brightness from the image, so the artwork's shading stays visible in the
                        // tint colour.
                        drawContent()
                        topBackgroundTintColor?.let { tintColor ->
                            drawRect(
                                color = tintColor,
                                blendMode = BlendMode.Color
                            )
                        }
                    },
                contentScale = ContentScale.Fit,
                alignment = Alignment.TopCenter
            )

            // Placed at the top-end corner below the status bar, as a 40 dp circle filled with the
            // page background so it stands out against the image. Clip comes before background so
            // the fill is circular.
            IconButton(
                onClick = onCloseClick,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .statusBarsPadding()
                    .padding(top = AppSpacing.spacing05, end = AppSpacing.spacing05)
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(appColors.bgPrimary),
                content = ComposableSingletonsCancelProScreenContent.closeIcon,
            )
        }

        // Bottom-aligned and 82% of the screen height, so the top 18% always shows the header
        // image. For example, on an 800 dp tall screen the sheet is 656 dp tall. Clipping before
        // the background rounds the sheet's top corners.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .fillMaxHeight(0.82f)
                .clip(
                    RoundedCornerShape(
                        topStart = AppRadius.radius08,
                        topEnd = AppRadius.radius08
                    )
                )
                .background(appColors.bgPrimary)
                .padding(top = AppSpacing.spacing06)
        ) {
            // weight(1f) gives this area whatever height the button column leaves, and only this
            // area scrolls; the buttons stay fixed at the bottom.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = AppSpacing.spacing06
                        )
                ) {
                    content()
                }
            }

            // navigationBarsPadding keeps the buttons above the system navigation bar.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(AppSpacing.spacing05)
                    .navigationBarsPadding(),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing05)
            ) {
                LagomButton(
                    text = primaryButtonText,
                    color = appColors.bgAccent,
                    textColor = Color.White,
                    onClick = onPrimaryButtonClick
                )
                // The transparent fill lets the secondary action read as a text-style button under
                // the accent-filled primary one.
                LagomButton(
                    text = secondaryButtonText,
                    color = Color.Transparent,
                    textColor = appColors.textSecondary,
                    onClick = onSecondaryButtonClick
                )
            }
        }

        // Declared last so the spinner is centred over the whole screen. The rest of the layout
        // stays composed underneath while loading.
        if (isLoading) {
            Box(
                modifier = Modifier
                    .fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(40.dp),
                    color = appColors.bgAccent,
                    strokeWidth = 4.dp
                )
            }
        }
    }
}
