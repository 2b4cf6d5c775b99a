/*
 * Adds the About App screen to a navigation graph, wiring its back action to pop the shared
 * controller and passing both link callbacks through unchanged.
 */
package com.telmevik.lagomvpn.about_app.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

import com.telmevik.lagomvpn.about_app.AboutAppScreen

/** About App screen destination; back navigation pops the back stack. */
fun NavGraphBuilder.aboutAppDestination(
    navController: NavHostController,
    onPrivacyPolicyClick: () -> Unit,
    onTermsOfUseClick: () -> Unit,
) {
    // Callers must navigate to this exact route string to reach the screen.
    composable("about_app_screen") {
        AboutAppScreen(
            onBackClick = { navController.popBackStack() },
            onPrivacyPolicyClick = onPrivacyPolicyClick,
            onTermsOfUseClick = onTermsOfUseClick,
        )
    }
}
