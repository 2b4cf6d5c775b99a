/*
 * Renders one onboarding pager page, with a header of title, description and optional pro badges
 * above an illustration that fills the remaining height. OnboardingPage turns the step into an
 * OnboardingPageContent and derives whether its index is the pager's settled page. It passes that
 * flag to OnboardingPageIllustration, which animates the icon in only when the step asks for
 * animation. The header's opacity comes from a graphics-layer lambda that reads the pager offset,
 * and the YouTube badge appears only when the caller requests it and
 * ExperimentManager.isPaymentEnabled() returns true.
 */
package com.telmevik.lagomvpn.onboarding.content

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.onboarding.component.OnboardingStep
import com.telmevik.lagomvpn.uikit.LagomTextBadge
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text16Regular
import com.telmevik.lagomvpn.uikit.theme.app.text24Medium
import com.telmevik.lagomvpn.varioqub.ExperimentManager
import com.telmevik.resources.R
import kotlin.math.abs

@Composable
fun OnboardingPage(
    step: OnboardingStep,
    pageIndex: Int,
    pagerState: PagerState,
    showYoutubeBadge: Boolean = false,
    showDevicesBadge: Boolean = false,
    topContentPadding: Dp = 0.dp,
    modifier: Modifier = Modifier,
) {
    // Both conditions must hold, and this combined value also decides the header's bottom padding
    // below.
    val showYoutubeBadgeInPage = showYoutubeBadge && ExperimentManager.isPaymentEnabled()

    val content =
        remember(step) {
            OnboardingPageContent(
                titleRes = step.title,
                descriptionRes = step.description,
                illustration = OnboardingIllustration.ComposableIcon { step.Icon() },
                animateIllustration = step.animateIllustration,
            )
        }
    // derivedStateOf makes readers recompose only when the boolean flips. settledPage changes only
    // after a scroll finishes, so during a swipe the illustration keeps its previous visibility.
    val isSettled by remember(pagerState, pageIndex) {
        derivedStateOf { pagerState.settledPage == pageIndex }
    }
    // Dims the header as the page moves away from the current position, down to 70% opacity.
    val layerBlock =
        remember(pagerState, pageIndex) {
            { layer: GraphicsLayerScope ->
                val distance = abs(pagerState.getOffsetDistanceInPages(pageIndex)).coerceIn(0f, 1f)
                // The lambda runs in the draw phase, so swiping updates alpha without
                // recomposition. For example, an offset of 0.5 pages gives an alpha of 0.85, and
                // an offset of -2 is clamped to 1, which gives 0.7.
                layer.alpha = 1f - distance * 0.3f
            }
        }

    Column(
        modifier = modifier.fillMaxSize(),
    ) {
        OnboardingPageHeader(
            titleRes = content.titleRes,
            descriptionRes = content.descriptionRes,
            showYoutubeBadge = showYoutubeBadgeInPage,
            showDevicesBadge = showDevicesBadge,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(top = topContentPadding)
                    .padding(horizontal = AppSpacing.spacing09)
                    .padding(
                        bottom =
                            if (showYoutubeBadgeInPage || showDevicesBadge) {
                                // When a badge is shown, the bottom padding is dropped so the
                                // badge sits right above the illustration; otherwise spacing06
                                // separates the text from it.
                                0.dp
                            } else {
                                AppSpacing.spacing06
                            },
                    ).graphicsLayer(layerBlock),
        )
        // weight(1f) gives the illustration box whatever height is left after the header and its
        // padding.
        Box(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentAlignment = Alignment.Center,
        ) {
            OnboardingPageIllustration(
                content = content,
                isCurrentPage = isSettled,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

@Composable
private fun OnboardingPageHeader(
    titleRes: Int,
    descriptionRes: Int,
    showYoutubeBadge: Boolean,
    showDevicesBadge: Boolean = false,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
    ) {
        Text(
            text = stringResource(titleRes),
            style = text24Medium,
            color = appColors.textPrimary,
            modifier = Modifier.fillMaxWidth(),
        )
        Text(
            text = stringResource(descriptionRes),
            style = text16Regular,
            color = appColors.textSecondary,
            modifier = Modifier.fillMaxWidth(),
        )
        // The two badges can appear together. They share icon, color and style and differ only in
        // their text resource.
        if (showYoutubeBadge) {
            LagomTextBadge(
                text = stringResource(R.string.onboarding_step2_pro_tag),
                leadingIcon = painterResource(R.drawable.ic_pro_star_20_dp),
                containerColor = appColors.bgAccentSecondary.copy(alpha = 0.4f),
                textStyle = text14Regular,
            )
        }
        if (showDevicesBadge) {
            LagomTextBadge(
                text = stringResource(R.string.onboarding_step3_pro_tag),
                leadingIcon = painterResource(R.drawable.ic_pro_star_20_dp),
                containerColor = appColors.bgAccentSecondary.copy(alpha = 0.4f),
                textStyle = text14Regular,
            )
        }
    }
}

@Composable
private fun OnboardingPageIllustration(
    content: OnboardingPageContent,
    isCurrentPage: Boolean,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // ComposableIcon is the only illustration kind handled here.
        when (val illustration = content.illustration) {
            is OnboardingIllustration.ComposableIcon -> {
                if (content.animateIllustration) {
                    // The icon is hidden whenever this page is not the settled one. It fades in
                    // over 220 ms and slides up over 260 ms each time the page settles. No exit
                    // transition is given, so the library default applies when the page stops
                    // being settled.
                    AnimatedVisibility(
                        visible = isCurrentPage,
                        enter =
                            fadeIn(
                                animationSpec = tween(durationMillis = 220),
                            ) +
                                slideInVertically(
                                    animationSpec = tween(durationMillis = 260),
                                    initialOffsetY = { it / 6 },
                                ),
                    ) {
                        illustration.content()
                    }
                } else {
                    // Without animation, the icon stays visible regardless of which page is
                    // settled.
                    illustration.content()
                }
            }
        }
    }
}
