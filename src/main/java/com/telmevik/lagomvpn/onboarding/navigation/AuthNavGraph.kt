/*
 * Registers a nested authentication graph under the given route with two destinations, onboarding
 * and login, and opens whichever the caller names as the start. Moves out of the graph go through
 * the caller's callbacks, while legal and support pages are opened on the shared
 * NavHostController. The three cohort flags pass into the screens unchanged. The login route's
 * query arguments decide where a successful sign-in leads.
 */
package com.telmevik.lagomvpn.onboarding.navigation

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.navigation
import com.telmevik.lagomvpn.navigation.navigateToPrivacyPolicy
import com.telmevik.lagomvpn.navigation.navigateToSupportAndQuestions
import com.telmevik.lagomvpn.navigation.navigateToTermOfUse
import com.telmevik.lagomvpn.onboarding.ui.LoginScreen
import com.telmevik.lagomvpn.onboarding.ui.OnboardingScreen

/**
 * onNavigateToOnboardingFromLogin defaults to null, which sends sign-ins not started from
 * onboarding straight to main. onOnboardingCompleted defaults to a no-op.
 */
fun NavGraphBuilder.authNavGraph(
    route: String,
    navController: NavHostController,
    startDestination: String,
    onNavigateToMain: () -> Unit,
    onNavigateToLoginFromOnboarding: () -> Unit,
    onNavigateToOnboardingFromLogin: (() -> Unit)? = null,
    onNavigateToPaywallFromOnboarding: () -> Unit,
    onNavigateToRegionSelection: () -> Unit,
    onOnboardingCompleted: () -> Unit = {},

    // A/B experiment cohort flags
    isOnboardingAfterAuthCohort: Boolean,
    isLoginCohort: Boolean,
    isMandatoryLoginCohort: Boolean

) = navigation(startDestination = startDestination, route = route) {
    // Onboarding is shown without enter or exit animation, so it appears in place when it is the
    // graph's start destination.
    composable("onboarding_screen",
        enterTransition = { EnterTransition.None },
        exitTransition  = { ExitTransition.None },
    ) {
        OnboardingScreen(
            isOnboardingAfterAuthCohort = isOnboardingAfterAuthCohort,
            isLoginCohort               = isLoginCohort,
            isMandatoryLoginCohort      = isMandatoryLoginCohort,
            onTermsOfUseClicked         = { navController.navigateToTermOfUse() },
            onPrivacyPolicyClicked      = { navController.navigateToPrivacyPolicy() },
            onNavigateToLogin                    = onNavigateToLoginFromOnboarding,
            onNavigateToRegionSelection          = onNavigateToRegionSelection,
            onNavigateToPaywall                  = onNavigateToPaywallFromOnboarding,
            onOnboardingCompleted                = onOnboardingCompleted,
        )
    }

    // Every query argument is optional and has a default, so a bare "login_screen" resolves too.
    // For example, "login_screen?fromOnboarding=true" yields flow "" and every other flag false.
    // The screen slides in from and out to the right edge, because the offset equals the full
    // width.
    composable(
        route = "login_screen?postPaid={postPaid}&profileShare={profileShare}&emailOnly={emailOnly}&postPaywall={postPaywall}&flow={flow}&fromOnboarding={fromOnboarding}",
        arguments = listOf(
            navArgument("postPaid")       { type = NavType.BoolType;   defaultValue = false },
            navArgument("profileShare")   { type = NavType.BoolType;   defaultValue = false },
            navArgument("emailOnly")      { type = NavType.BoolType;   defaultValue = false },
            navArgument("postPaywall")    { type = NavType.BoolType;   defaultValue = false },
            navArgument("flow")           { type = NavType.StringType; defaultValue = ""    },
            navArgument("fromOnboarding") { type = NavType.BoolType;   defaultValue = false },
        ),
        enterTransition = { slideInHorizontally(initialOffsetX = { it }) },
        exitTransition  = { slideOutHorizontally(targetOffsetX = { it }) },
    ) { backStackEntry ->
        val postPaid       = backStackEntry.arguments?.getBoolean("postPaid")       ?: false
        // These elvis fallbacks repeat the declared defaults and only take effect when the entry
        // has no arguments bundle.
        val profileShare   = backStackEntry.arguments?.getBoolean("profileShare")   ?: false
        val postPaywall    = backStackEntry.arguments?.getBoolean("postPaywall")    ?: false
        val flow           = backStackEntry.arguments?.getString("flow")            ?: ""
        val fromOnboarding = backStackEntry.arguments?.getBoolean("fromOnboarding") ?: false

        LoginScreen(
            flowType                  = flow,
            postPaid                  = postPaid,
            profileShare              = profileShare,
            postPaywall               = postPaywall,
            isMandatoryLoginCohort    = isMandatoryLoginCohort,
            onPrivacyPolicyClicked    = { navController.navigateToPrivacyPolicy() },
            onTermsOfUseClicked       = { navController.navigateToTermOfUse() },
            onNavigateBack            = { navController.popBackStack() },
            onNavigateToSupport       = { navController.navigateToSupportAndQuestions() },
            onNavigateToMain          = onNavigateToMain,
            onAuthSuccess             = {
                if (fromOnboarding) {
                    // A login opened from onboarding continues to the paywall rather than to main
                    // or back into onboarding.
                    onNavigateToPaywallFromOnboarding()
                } else {
                    // When the caller passed no onboarding-after-login callback, success falls
                    // through to the main screen.
                    if (onNavigateToOnboardingFromLogin != null) {
                        onNavigateToOnboardingFromLogin()
                    } else {
                        onNavigateToMain()
                    }
                }
            },
        )
    }
}
