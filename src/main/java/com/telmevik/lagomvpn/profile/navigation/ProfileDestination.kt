/*
 * Registers the profile screen route in a navigation graph and wires its callbacks. Back, privacy
 * policy, login and email link actions are built from the NavHostController, while the settings
 * and both payment-start callbacks pass through from the caller unchanged.
 */
package com.telmevik.lagomvpn.profile.navigation

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.telmevik.lagomvpn.navigation.navigateToEmailLink
import com.telmevik.lagomvpn.navigation.navigateToLogin
import com.telmevik.lagomvpn.navigation.navigateToPrivacyPolicy
import com.telmevik.lagomvpn.profile.ProfileScreen

fun NavGraphBuilder.profileDestination(
    navController: NavHostController,
    onNavigateToSettings: () -> Unit,
    onPaymentRenewalPaymentStarted: () -> Unit,
    onGracePeriodPaymentStarted: () -> Unit
) {
    // The screen is reached only by navigating to the exact route string profile_screen.
    composable(
        route = "profile_screen"
    ) {
        // Each lambda is remembered with navController as key, so recomposition reuses the same
        // instance until the controller changes, and ProfileScreen does not get a new callback on
        // every pass.
        val onBack: () -> Unit = remember(navController) { {
            navController.popBackStack()
        }
        }
        val onPrivacyPolicy = remember(navController) { {
            navController.navigateToPrivacyPolicy()
        }
        }
        // The profileShare flag is passed to the navigation helper as given.
        val onLogin = remember(navController) { { profileShare: Boolean ->
            navController.navigateToLogin(profileShare = profileShare)
        }
        }

        val onEmailLink = remember(navController) {
            { isChange: Boolean ->
                navController.navigateToEmailLink(isChange = isChange)
            }
        }

        ProfileScreen(
            navHostController = navController,
            onPrivacyPolicyClicked = onPrivacyPolicy,
            onBackClick = onBack,
            onNavigateToLogin = onLogin,
            onNavigateToSettings = onNavigateToSettings,
            onNavigateToEmailLink = onEmailLink,
            onPaymentRenewalPaymentStarted = onPaymentRenewalPaymentStarted,
            onGracePeriodPaymentStarted = onGracePeriodPaymentStarted
        )
    }
}
