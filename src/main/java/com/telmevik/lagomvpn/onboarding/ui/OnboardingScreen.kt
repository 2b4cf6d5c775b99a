/*
 * Shows the onboarding pager and decides where the user goes after the last page or a skip. Two
 * view-model flows drive it: the RU-region flag chooses a two-page short flow or the full step
 * list, and the region-selection flag either redirects away or lets content appear. Effects log
 * analytics when the screen starts and when a page settles. Every finish path marks the first
 * launch as completed, calls onOnboardingCompleted, then routes by cohort: after-auth goes to the
 * paywall, login or mandatory-login goes to login, and any other cohort goes to the paywall.
 */
package com.telmevik.lagomvpn.onboarding.ui

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.telmevik.lagomvpn.extensions.isTPlus
import com.telmevik.lagomvpn.onboarding.OnboardingViewModel
import com.telmevik.lagomvpn.onboarding.component.getOnboardingSteps
import com.telmevik.lagomvpn.onboarding.content.OnboardingScreenContent
import com.telmevik.lagomvpn.uikit.theme.app.getAppColors
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun OnboardingScreen(
    isOnboardingAfterAuthCohort: Boolean,
    isLoginCohort: Boolean,
    isMandatoryLoginCohort: Boolean,
    viewModel: OnboardingViewModel = koinViewModel(),
    onTermsOfUseClicked: () -> Unit,
    onPrivacyPolicyClicked: () -> Unit,
    onNavigateToLogin: () -> Unit,
    onNavigateToRegionSelection: () -> Unit,
    onNavigateToPaywall: () -> Unit,
    onOnboardingCompleted: () -> Unit = {}
) {
    val context = LocalContext.current
    val isRuRegion by viewModel.isRuRegion.collectAsStateWithLifecycle()
    val needsRegionSelection by viewModel.needsRegionSelection.collectAsStateWithLifecycle()
    // isRuRegion is nullable, so an unknown region (null) counts as the regular, non-short flow.
    val isShortOnboarding = isRuRegion == true

    // Generate onboarding steps based on isRuRegion
    val onboardingSteps = remember(isRuRegion) {
        // Keyed on isRuRegion, so the steps are rebuilt once the region resolves from null to a
        // value.
        getOnboardingSteps(isRuRegion == true)
    }

    // Navigate to region selection if needed
    LaunchedEffect(needsRegionSelection) {
        // Only true redirects. Null and false do nothing, and the effect runs again whenever the
        // flag changes.
        if (needsRegionSelection == true) {
            onNavigateToRegionSelection()
        }
    }

    // The short flow caps the pager at two pages whatever the list size. With five steps and the
    // RU region, pageCount is 2 and lastPageIndex is 1.
    val pagerState = rememberPagerState(
        pageCount = { if (isShortOnboarding) 2 else onboardingSteps.size }
    )
    val scope = rememberCoroutineScope()

    // Calculate actual last page for navigation
    val lastPageIndex = pagerState.pageCount - 1

    // The result callback ignores whether the permission was granted and always runs the same
    // completion and cohort routing as the skip path.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        // Continue navigation regardless of permission result
        scope.launch {
            // This runs inside the coroutine before the callbacks, so navigation happens only
            // after it returns.
            viewModel.markFirstLaunchCompleted()
            onOnboardingCompleted()
            if (isOnboardingAfterAuthCohort) {
                onNavigateToPaywall()
            } else {
                if (isLoginCohort || isMandatoryLoginCohort) {
                    onNavigateToLogin()
                } else {
                    onNavigateToPaywall()
                }
            }
        }
    }

    // Keyed on Unit, so this runs once each time the screen enters composition. The after-auth
    // cohort skips the initial logout.
    LaunchedEffect(Unit) {
        viewModel.trackOnboardingStart()

        if (!isOnboardingAfterAuthCohort) {
            viewModel.performInitialLogout()
        }
    }

    // Keyed on settledPage, so this fires only after a swipe or animated scroll comes to rest.
    // Page 0 is never reported here. In the regular flow, settling on page 2 reports step 3.
    LaunchedEffect(pagerState.settledPage) {
        // Track step appearance based on current onboarding type
        if (isShortOnboarding && pagerState.settledPage == 1) {
            // Short onboarding: second page is tracked as step 5
            viewModel.trackStepAppear(5)
        } else if (!isShortOnboarding && pagerState.settledPage > 0) {
            // Regular onboarding: track step appear as pagerState.settledPage + 1
            viewModel.trackStepAppear(pagerState.settledPage + 1)
        }
    }

    LaunchedEffect(isShortOnboarding, needsRegionSelection) {
        // Only track short onboarding if region selection is not needed
        // (needsRegionSelection is false)
        if (isShortOnboarding && needsRegionSelection == false) {
            // Reruns if either key changes, so this can fire again if the region flags flip after
            // the first display.
            viewModel.trackShortOnboardingPageAppear()
        }
    }

    // Every captured value is a key, so the lambda is rebuilt instead of keeping stale callbacks
    // or a stale lastPageIndex.
    val onNextClick: () -> Unit = remember(pagerState, lastPageIndex, scope, viewModel, context, permissionLauncher, onOnboardingCompleted, isOnboardingAfterAuthCohort, isLoginCohort, isMandatoryLoginCohort, onNavigateToLogin, onNavigateToPaywall) {
        {
            // On a regular flow with four steps, lastPageIndex is 3. Pages 0 to 2 scroll forward,
            // and page 3 falls through to the finishing branch.
            if (pagerState.currentPage < lastPageIndex) {
                scope.launch {
                    pagerState.animateScrollToPage(pagerState.currentPage + 1)
                }
            } else {
                // Last page - check if we need to request notification permission
                if (viewModel.shouldRequestNotificationPermission()) {
                    // The allow tap is logged first. The request event is logged only on API 33+
                    // when the permission is still denied.
                    viewModel.trackAllowPushButtonTap()
                    // Android 13+ (API 33+), track the request if the permission is not granted yet
                    if (isTPlus() &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED
                    ) {
                        viewModel.trackPushPermissionRequest()
                    }
                    // This launch happens even below API 33 or when the permission is already
                    // granted. The launcher callback finishes onboarding in every case.
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    // No permission request needed, just finish onboarding
                    viewModel.trackSkipPushButtonTap()
                    // Without a permission request, this completion and cohort routing runs
                    // directly here, in the same order as the launcher callback.
                    scope.launch {
                        viewModel.markFirstLaunchCompleted()
                        onOnboardingCompleted()
                        if (isOnboardingAfterAuthCohort) {
                            onNavigateToPaywall()
                        } else {
                            if (isLoginCohort || isMandatoryLoginCohort) {
                                onNavigateToLogin()
                            } else {
                                onNavigateToPaywall()
                            }
                        }
                    }
                }
            }
        }
    }

    // Only show content when:
    // 1. We know the RU-region context (isRuRegion != null)
    // 2. Region selection is not needed (needsRegionSelection == false)
    // Otherwise a blank screen is shown
    when {
        needsRegionSelection == false && isRuRegion != null -> {
            // Show onboarding
            val onSkipClick: () -> Unit = remember(viewModel, scope, onOnboardingCompleted, isOnboardingAfterAuthCohort, isLoginCohort, isMandatoryLoginCohort, onNavigateToLogin, onNavigateToPaywall) {
                {
                    // Skip logs the same skip-push event as the finish without permission, then
                    // completes with no permission request at all.
                    viewModel.trackSkipPushButtonTap()
                    scope.launch {
                        viewModel.markFirstLaunchCompleted()
                        onOnboardingCompleted()
                        if (isOnboardingAfterAuthCohort) {
                            onNavigateToPaywall()
                        } else {
                            if (isLoginCohort || isMandatoryLoginCohort) {
                                onNavigateToLogin()
                            } else {
                                onNavigateToPaywall()
                            }
                        }
                    }
                }
            }

            // The Scaffold's content padding is discarded, so OnboardingScreenContent handles its
            // own insets.
            Scaffold { _ ->
                OnboardingScreenContent(
                    onboardingSteps = onboardingSteps,
                    pagerState = pagerState,
                    isShortOnboarding = isShortOnboarding,
                    onNextClick = onNextClick,
                    onSkipClick = onSkipClick,
                    onPrivacyPolicyClicked = onPrivacyPolicyClicked,
                    onTermsOfUseClicked = onTermsOfUseClicked
                )
            }
        }
        else -> {
            // Show blank screen
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(getAppColors().bgPrimary)
            )
        }
    }
}
