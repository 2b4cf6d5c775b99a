/*
 * Adds the region selection screen to a navigation graph with an optional boolean query argument
 * defaulting to false, and gives the screen two callbacks on the shared back stack: one pops a
 * single entry, the other pops back to the onboarding screen and keeps it.
 */
package com.telmevik.lagomvpn.regionselection.navigation

import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.telmevik.lagomvpn.regionselection.RegionSelectionScreen

fun NavGraphBuilder.regionSelectionDestination(
    navController: NavHostController
) {
    composable(
        route = "region_selection_screen?fromOnboarding={fromOnboarding}",
        arguments = listOf(
            navArgument("fromOnboarding") {
                type = NavType.BoolType
                defaultValue = false
            }
        )
    ) { backStackEntry ->
        val args = backStackEntry.arguments
        // A missing arguments bundle also yields false, matching the declared default.
        val fromOnboarding = args?.getBoolean("fromOnboarding") ?: false
        // Remembering each lambda per navController lets recomposition reuse the same callback
        // instances.
        RegionSelectionScreen(
            fromOnboarding = fromOnboarding,
            onBackClick = remember(navController) { { navController.popBackStack() } },
            onProceedFromOnboarding = remember(navController) {
                { navController.popBackStack("onboarding_screen", inclusive = false) }
            }
        )
    }
}
