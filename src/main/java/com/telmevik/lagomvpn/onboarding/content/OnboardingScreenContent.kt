/*
 * Builds a full-screen black onboarding flow with an optional step indicator, a horizontal pager
 * of pages and a footer, all driven by one shared PagerState. The current page decides the button
 * labels, which of these parts show and whether swiping is allowed. In short mode, page 0 is a
 * standalone page with its own button, and every later page reuses the last step. Taps on the
 * indicator scroll the pager, while button and link taps go out through the callbacks.
 */
package com.telmevik.lagomvpn.onboarding.content

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.onboarding.component.OnboardingStep
import com.telmevik.lagomvpn.uikit.StepIndicator
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.resources.R
import kotlinx.coroutines.launch

@Composable
fun OnboardingScreenContent(
    onboardingSteps: List<OnboardingStep>,
    pagerState: PagerState,
    isShortOnboarding: Boolean = false,
    onNextClick: () -> Unit,
    onSkipClick: () -> Unit = { },
    onPrivacyPolicyClicked: () -> Unit,
    onTermsOfUseClicked: () -> Unit,
) {

    val coroutineScope = rememberCoroutineScope()
    val pageCount = pagerState.pageCount
    val currentPage = pagerState.currentPage
    // With three pages, page 2 is last. If pageCount is 0, currentPage 0 never equals -1, so
    // nothing counts as last.
    val isLastPage = currentPage == pageCount - 1
    val isFirstPage = currentPage == 0
    // On short page 0 the indicator and footer are hidden and swiping is off, so the user leaves
    // that page only through the page's own button.
    val isFirstShortOnboardingPage = isShortOnboarding && currentPage == 0
    // The short onboarding hides the step indicator on its first two pages
    val showStepIndicator = !isFirstShortOnboardingPage && !(isShortOnboarding && currentPage == 1)
    // The last page is checked first, so a one-page short flow shows the notification label
    // instead of continue.
    val buttonText = stringResource(
        when {
            isLastPage -> R.string.button_allow_notification
            isShortOnboarding && currentPage == 0 -> R.string.button_continue
            else -> R.string.button_next
        }
    )
    val skipTextRes = if (isLastPage) {
        R.string.button_later
    } else {
        R.string.skip
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color.Black)
            .windowInsetsPadding(WindowInsets.statusBars)
            .windowInsetsPadding(WindowInsets.navigationBars),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (showStepIndicator) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = AppSpacing.spacing09, horizontal = AppSpacing.spacing06)
                    .height(40.dp),
            ) {
                // The indicator works with 1-based steps and the callback converts back to
                // 0-based: tapping step 3 scrolls to page 2. The scroll is launched in the
                // remembered scope because animateScrollToPage suspends.
                StepIndicator(
                    pagerState.currentPage + 1,
                    pageCount,
                    { step: Int ->
                        coroutineScope.launch {
                            pagerState.animateScrollToPage(step - 1)
                        }
                    },
                    Modifier
                        .fillMaxWidth()
                        .align(Alignment.Center),
                )
            }
        }

        // Up to two pages on each side of the visible one stay composed.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            beyondViewportPageCount = 2,
            userScrollEnabled = !isFirstShortOnboardingPage,
        ) { page ->
            if (isShortOnboarding && page == 0) {
                ShortOnboardingPage(
                    animateEntrance = currentPage == 0,
                    animationKey = "short-0-${pagerState.settledPage}",
                    buttonText = buttonText,
                    onNextClick = onNextClick,
                    onPrivacyPolicyClicked = onPrivacyPolicyClicked,
                    onTermsOfUseClicked = onTermsOfUseClicked,
                )
            } else {
                OnboardingPage(
                    step = if (isShortOnboarding) {
                        // Every short page after page 0 shows the last step. This throws if
                        // onboardingSteps is empty.
                        onboardingSteps.last()
                    } else {
                        // In the full flow, onboardingSteps must hold at least pageCount entries,
                        // or indexing throws.
                        onboardingSteps[page]
                    },
                    pageIndex = page,
                    pagerState = pagerState,
                    showYoutubeBadge = !isShortOnboarding && page == 1,
                    showDevicesBadge = !isShortOnboarding && page == 2,
                    topContentPadding = if (isShortOnboarding && page == 1) {
                        // Only short page 1 gets extra top padding, and the step indicator is also
                        // hidden there.
                        AppSpacing.spacing11
                    } else {
                        0.dp
                    },
                )
            }
        }

        if (!isFirstShortOnboardingPage) {
            // The secondary action shows only on the first page and the privacy links only on the
            // last. The key changes with both the current and the settled page.
            OnboardingFooter(
                pageIndex = currentPage,
                isLastPage = isLastPage,
                skipTextRes = skipTextRes,
                buttonText = buttonText,
                showSecondaryAction = isFirstPage,
                showPrivacyPolicy = isLastPage,
                animationKey = "footer-$currentPage-${pagerState.settledPage}",
                onNextClick = onNextClick,
                onSkipClick = onSkipClick,
                onPrivacyPolicyClicked = onPrivacyPolicyClicked,
                onTermsOfUseClicked = onTermsOfUseClicked,
            )
        }
    }
}
