/*
 * Adds a navigation destination that hosts the one-time offer screen and routes its privacy
 * policy, terms of use and restore purchase actions through the same navigation controller.
 */
package com.telmevik.lagomvpn.billing.navigation

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.telmevik.lagomvpn.billing.experiments.OneTimeOfferScreen
import com.telmevik.lagomvpn.navigation.navigateToPrivacyPolicy
import com.telmevik.lagomvpn.navigation.navigateToSupportAndQuestions
import com.telmevik.lagomvpn.navigation.navigateToTermOfUse

/**
 * Registers the one-time offer screen, shown without enter or exit transitions.
 */
fun NavGraphBuilder.oneTimeOfferDestination(navController: NavHostController) {
    // A navigate call must use this exact route string to reach this entry.
    composable(
        route = "one_time_offer_screen",
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None }
    ) {
        // Restore purchase opens the support and questions destination rather than calling billing
        // code, and the controller is also passed in directly so the screen can navigate on its
        // own.
        OneTimeOfferScreen(
            navController = navController,
            onPrivacyPolicyClicked = { navController.navigateToPrivacyPolicy() },
            onTermsOfUseClicked = { navController.navigateToTermOfUse() },
            onRestorePurchase = { navController.navigateToSupportAndQuestions() }
        )
    }
}
