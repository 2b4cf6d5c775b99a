/*
 * Adds the settings screen to a navigation graph and wires each of its actions to a destination.
 * Privacy policy, email linking, login and language are reached through navController extensions,
 * and back pops the stack. The remaining actions are handed to lambdas the caller supplies, so the
 * enclosing graph decides where they lead.
 */
package com.telmevik.lagomvpn.settings.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.telmevik.lagomvpn.navigation.navigateToEmailLink
import com.telmevik.lagomvpn.navigation.navigateToLanguage
import com.telmevik.lagomvpn.navigation.navigateToLogin
import com.telmevik.lagomvpn.navigation.navigateToPrivacyPolicy
import com.telmevik.lagomvpn.settings.SettingsScreen

fun NavGraphBuilder.settingsDestination(
    navController: NavHostController,
    onNavigateToAboutApp: () -> Unit,
    onNavigateToCancelPro: () -> Unit,
    onNavigateToCancelProReactivation: () -> Unit,
    onNavigateToRegionSelection: () -> Unit,
    onPaymentRenewalPaymentStarted: () -> Unit,
    onGracePeriodPaymentStarted: () -> Unit,
) {
    // The destination is found by this exact route string, so navigating to settings needs the
    // same text.
    composable(route = "settings_screen") {
        // The controller is passed to the screen as well as captured by the lambdas below. The
        // email-link flag is forwarded unchanged to the email-link route.
        SettingsScreen(
            navController,
            onPrivacyPolicyClicked = {
                navController.navigateToPrivacyPolicy()
            },
            onBackClick = {
                navController.popBackStack()
            },
            onNavigateToAboutApp = {
                onNavigateToAboutApp()
            },
            onNavigateToCancelPro = {
                onNavigateToCancelPro()
            },
            onNavigateToCancelProReactivation = {
                onNavigateToCancelProReactivation()
            },
            onNavigateToEmailLink = { isEmailLinking ->
                navController.navigateToEmailLink(isEmailLinking)
            },
            onNavigateToLogin = {
                navController.navigateToLogin()
            },
            onLanguageClick = {
                navController.navigateToLanguage()
            },
            onRegionClick = {
                onNavigateToRegionSelection()
            },
            onPaymentRenewalPaymentStarted = {
                onPaymentRenewalPaymentStarted()
            },
            onGracePeriodPaymentStarted = {
                onGracePeriodPaymentStarted()
            },
        )
    }
}
