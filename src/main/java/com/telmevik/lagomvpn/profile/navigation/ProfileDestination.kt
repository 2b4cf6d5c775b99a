package com.telmevik.lagomvpn.profile.navigation

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.telmevik.lagomvpn.navigation.navigateToEmailLink
import com.telmevik.lagomvpn.navigation.navigateToLogin
import com.telmevik.lagomvpn.navigation.navigateToPrivacyPolicy
import com.telmevik.lagomvpn.profile.ProfileScreen

/**
 * Registers the "profile_screen" route. The settings and payment callbacks go through to
 * ProfileScreen unchanged. Only the navigation callbacks are built here.
 */
fun NavGraphBuilder.profileDestination(
    navController: NavHostController,
    onNavigateToSettings: () -> Unit,
    onPaymentRenewalPaymentStarted: () -> Unit,
    onGracePeriodPaymentStarted: () -> Unit
) {
    composable(
        route = "profile_screen"
    ) {
        // Keyed on navController, so each recomposition passes ProfileScreen the same lambda
        // instance. A new controller rebuilds the lambdas.
        val onBack: () -> Unit = remember(navController) { {
            navController.popBackStack()
        }
        }
        val onPrivacyPolicy = remember(navController) { {
            navController.navigateToPrivacyPolicy()
        }
        }
        // The fromDeepLink flag is passed to the navigation helper as given.
        val onLogin = remember(navController) { { fromDeepLink: Boolean ->
            navController.navigateToLogin(fromDeepLink = fromDeepLink)
        }
        }

        val onEmailLink = remember(navController) {
            { fromDeepLink: Boolean ->
                navController.navigateToEmailLink(fromDeepLink = fromDeepLink)
            }
        }

        ProfileScreen(
            navController = navController,
            onPrivacyPolicy = onPrivacyPolicy,
            onBack = onBack,
            onLogin = onLogin,
            onNavigateToSettings = onNavigateToSettings,
            onEmailLink = onEmailLink,
            onPaymentRenewalPaymentStarted = onPaymentRenewalPaymentStarted,
            onGracePeriodPaymentStarted = onGracePeriodPaymentStarted
        )
    }
}
