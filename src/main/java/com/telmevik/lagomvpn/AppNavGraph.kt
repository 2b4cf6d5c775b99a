/*
 * Builds the app's navigation host: it turns the start route into a root graph, then wires
 * navigation callbacks into the auth, main, legal and billing graphs and into the standalone
 * region-selection and support destinations. The callbacks at the top all close over
 * navController, and most of them clear the back stack down to main_screen. isFirstRun is read
 * through updated state, so the auth-completion callback sees the current value. Private String
 * extensions strip arguments from the start route, then map it to a root graph and to an auth
 * start screen.
 */
package com.telmevik.lagomvpn

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import com.telmevik.lagomvpn.main.MainViewModel
import com.telmevik.lagomvpn.models.Environment
import com.telmevik.lagomvpn.navigation.loginRoute
import com.telmevik.lagomvpn.navigation.navigateToRegionSelection
import com.telmevik.lagomvpn.onboarding.navigation.authNavGraph
import com.telmevik.lagomvpn.regionselection.navigation.regionSelectionDestination
import com.telmevik.lagomvpn.support.navigation.supportChatDestination
import com.telmevik.lagomvpn.support.navigation.supportAndQuestionsDestination
import com.telmevik.lagomvpn.uikit.NavTransitions

@Composable
@Suppress("CyclomaticComplexMethod", "LongParameterList")
fun AppNavGraph(
    navController: NavHostController,
    startDestination: String,
    isFirstRun: Boolean?,
    isOnboardingAfterAuthCohort: Boolean,
    isLoginCohort: Boolean,
    isMandatoryLoginCohort: Boolean,
    environment: Environment,
    mainViewModel: MainViewModel,
    onOnboardingCompleted: () -> Unit = {},
) {
    // Универсальная функция для возврата на главный экран
    val navigateToMain = {
        navController.navigate("main_screen") {
            // Popping up to the graph's start destination, inclusively, clears every earlier
            // entry, so pressing back on main leaves the app instead of returning to auth or
            // billing screens; launchSingleTop keeps main_screen from being stacked twice.
            popUpTo(navController.graph.startDestinationId) { inclusive = true }
            launchSingleTop = true
        }
    }
    val navigateToLogin = {
        navController.navigate(loginRoute(fromOnboarding = true)) {
            popUpTo("onboarding_screen") { inclusive = true }
            launchSingleTop = true
        }
    }
    // The lambda below can outlive the composition that created it, so it reads isFirstRunState
    // instead of the captured parameter; null counts as not first run, because only true routes to
    // onboarding.
    val isFirstRunState = rememberUpdatedState(isFirstRun)
    // Outside the onboarding-after-auth cohort, authNavGraph receives null for this callback.
    val onAuthCompleted = if (isOnboardingAfterAuthCohort) {
        {
            if (isFirstRunState.value == true) {
                navController.navigate("onboarding_screen") {
                    popUpTo("login_screen") { inclusive = true }
                    launchSingleTop = true
                }
            } else {
                navigateToMain()
            }
        }
    } else {
        null
    }
    // The paywall request is set on mainViewModel first, then the app runs the same stack-clearing
    // navigation to main_screen as navigateToMain.
    val completeOnboardingWithPaywall = {
        mainViewModel.requestPaywallAfterOnboarding()
        navController.navigate("main_screen") {
            popUpTo(navController.graph.startDestinationId) { inclusive = true }
            launchSingleTop = true
        }
    }
    // Any existing main_screen is popped and re-added, and the flag is written into the new
    // entry's savedStateHandle; getBackStackEntry throws if no main_screen entry is on the stack,
    // but the navigate call just put one there.
    val navigateToMainWithKeepProSheet = { show: Boolean ->
        navController.navigate("main_screen") {
            popUpTo("main_screen") { inclusive = true }
            launchSingleTop = true
        }
        navController
            .getBackStackEntry("main_screen")
            .savedStateHandle["showKeepProBottomSheet"] = show
    }
    // The flag is written before popping, so the main_screen entry already holds it when it is
    // revealed; this requires main_screen to be on the back stack already.
    val popBackStackWithKeepProSheet: (Boolean) -> Unit = { show: Boolean ->
        navController
            .getBackStackEntry("main_screen")
            .savedStateHandle["showKeepProBottomSheet"] = show
        navController.popBackStack("main_screen", inclusive = false)
    }

    NavHost(
        navController = navController,
        startDestination = startDestination.rootGraphRoute(),
        enterTransition = { NavTransitions.enterTransition() },
        exitTransition = { NavTransitions.exitTransition() },
        popEnterTransition = { NavTransitions.popEnterTransition() },
        popExitTransition = { NavTransitions.popExitTransition() },
    ) {
        // Standalone destinations (entry не в под-графах)
        regionSelectionDestination(navController)
        supportAndQuestionsDestination(navController, environment)
        supportChatDestination(navController)

        // auth_graph: стартовый экран берётся из startDestination.
        authNavGraph(
            route = "auth_graph",
            navController = navController,
            startDestination = startDestination.authStartDestination(),
            onNavigateToMain = navigateToMain,
            onNavigateToLoginFromOnboarding = navigateToLogin,
            onNavigateToOnboardingFromLogin = onAuthCompleted,
            onNavigateToPaywallFromOnboarding = completeOnboardingWithPaywall,
            onNavigateToRegionSelection = { navController.navigateToRegionSelection(fromOnboarding = true) },
            onOnboardingCompleted = onOnboardingCompleted,
            isOnboardingAfterAuthCohort = isOnboardingAfterAuthCohort,
            isLoginCohort = isLoginCohort,
            isMandatoryLoginCohort = isMandatoryLoginCohort,
        )

        mainNavGraph(
            navController = navController,
            isFirstRun = isFirstRun,
            mainViewModel = mainViewModel,
            navigateToMainFromCancelPro = navigateToMainWithKeepProSheet,
            navigateBackFromCancelPro = popBackStackWithKeepProSheet,
        )

        // LegalNavGraph: Privacy Policy + Terms of Use
        legalNavGraph(navController)

        // BillingNavGraph: Payment + OneTimeOffer + Raffle
        billingNavGraph(
            navController = navController,
            onNavigateToMain = {
                mainViewModel.onPaymentSucceeded()
                navigateToMain()
            },
        )
    }
}

/**
 * These strings must match the routes the nested graphs register, and any base route not listed
 * here, main screens included, falls through to main_graph.
 */
private fun String.rootGraphRoute(): String =
    when (baseRoute()) {
        "login_screen",
        "onboarding_screen",
        -> "auth_graph"

        "terms_of_use_screen",
        "privacy_policy_screen",
        -> "legal_graph"

        "one_time_offer_screen",
        "payment",
        "raffle_screen",

        "raffle_rules_screen",
        "raffle_finished_screen",
        "raffle_finished_rules_screen",
        "subscription_promo_screen",
        -> "billing_graph"

        else -> "main_graph"
    }

private fun String.authStartDestination(): String {
    val base = baseRoute()
    return if (base == "login_screen" || base == "onboarding_screen") this else "onboarding_screen"
}

/**
 * Cuts at the first "?", then at the first "/"; for example, "payment/42?src=x" becomes
 * "payment/42" and then "payment".
 */
private fun String.baseRoute(): String =
    substringBefore(
        delimiter = "?",
    ).substringBefore(delimiter = "/")
