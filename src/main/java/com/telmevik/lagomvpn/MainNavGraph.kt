/*
 * Registers the main nested navigation graph and wires each feature destination's callbacks either
 * to NavHostController navigation or to MainViewModel handlers. Screens that start a payment
 * report it to the shared MainViewModel. The cancel-subscription flow reports back only through
 * the two Boolean callbacks supplied by the caller.
 */
package com.telmevik.lagomvpn

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.navigation
import com.telmevik.lagomvpn.about_app.navigation.aboutAppDestination
import com.telmevik.lagomvpn.cancelsubscription.navigation.cancelSubscriptionDestinations
import com.telmevik.lagomvpn.link_email.navigation.emailLinkDestination
import com.telmevik.lagomvpn.main.MainViewModel
import com.telmevik.lagomvpn.navigation.navigateToAboutApp
import com.telmevik.lagomvpn.navigation.navigateToCancelPro
import com.telmevik.lagomvpn.navigation.navigateToCancelProReactivation
import com.telmevik.lagomvpn.navigation.navigateToPrivacyPolicy
import com.telmevik.lagomvpn.navigation.navigateToRegionSelection
import com.telmevik.lagomvpn.navigation.navigateToTermOfUse
import com.telmevik.lagomvpn.profile.navigation.profileDestination
import com.telmevik.lagomvpn.settings.navigation.languageDestination
import com.telmevik.lagomvpn.settings.navigation.settingsDestination
import com.telmevik.lagomvpn.ui.navigation.mainDestination

/**
 * isFirstRun is nullable and is only forwarded to the main destination.
 */
internal fun NavGraphBuilder.mainNavGraph(
    navController: NavHostController,
    isFirstRun: Boolean?,
    mainViewModel: MainViewModel,
    navigateToMainFromCancelPro: (Boolean) -> Unit,
    navigateBackFromCancelPro: (Boolean) -> Unit,
) {
    // startDestination must match a route registered by one of the destinations declared inside
    // this block, and the graph itself is reachable as MAIN_GRAPH.
    navigation(
        startDestination = "main_screen",
        route = MobileGraphRoutes.MAIN_GRAPH,
    ) {
        mainDestination(navController, isFirstRun, mainViewModel)
        // Profile reaches settings through a literal route string, while the other screens use
        // navigation helper functions. Both payment callbacks are method references into the same
        // MainViewModel methods that settings uses.
        profileDestination(
            navController = navController,
            onNavigateToSettings = { navController.navigate("settings_screen") },
            onPaymentRenewalPaymentStarted = mainViewModel::onPaymentRenewalPaymentStarted,
            onGracePeriodPaymentStarted = mainViewModel::onGracePeriodPayStarted,
        )
        settingsDestination(
            navController = navController,
            onNavigateToAboutApp = { navController.navigateToAboutApp() },
            onNavigateToCancelPro = { navController.navigateToCancelPro() },
            onNavigateToCancelProReactivation = { navController.navigateToCancelProReactivation() },
            onNavigateToRegionSelection = { navController.navigateToRegionSelection() },
            onPaymentRenewalPaymentStarted = mainViewModel::onPaymentRenewalPaymentStarted,
            onGracePeriodPaymentStarted = mainViewModel::onGracePeriodPayStarted,
        )
        languageDestination(navController)
        // These destinations get no navController, so leaving them goes only through the caller's
        // two callbacks.
        cancelSubscriptionDestinations(
            navigateToMainFromCancelPro = navigateToMainFromCancelPro,
            navigateBackFromCancelPro = navigateBackFromCancelPro,
        )
        emailLinkDestination(navController)
        aboutAppDestination(
            navController = navController,
            onPrivacyPolicyClick = { navController.navigateToPrivacyPolicy() },
            onTermsOfUseClick = { navController.navigateToTermOfUse() },
        )
    }
}
