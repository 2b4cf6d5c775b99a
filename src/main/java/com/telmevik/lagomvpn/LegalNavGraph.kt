/*
 * Registers a nested navigation graph for the terms-of-use and privacy-policy screens. Navigating
 * to legal_graph opens the terms screen first, and both screens receive the same controller to
 * move onward.
 */
package com.telmevik.lagomvpn

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import com.telmevik.lagomvpn.onboarding.content.offer.TermsOfUseScreen
import com.telmevik.lagomvpn.onboarding.content.policy.PrivacyPolicyScreen

fun NavGraphBuilder.legalNavGraph(
    navController: NavHostController,
) {
    navigation(
        route = "legal_graph",
        startDestination = "terms_of_use_screen",
    ) {
        composable(
            route = "terms_of_use_screen",
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None },
        ) {
            TermsOfUseScreen(navController)
        }
        // This is not the start destination, so it appears when a screen navigates to
        // privacy_policy_screen.
        composable(
            route = "privacy_policy_screen",
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None },
        ) {
            PrivacyPolicyScreen(navController)
        }
    }
}
