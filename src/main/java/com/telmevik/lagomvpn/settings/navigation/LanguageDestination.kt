/*
 * Registers the language screen under the route "language_screen" in a navigation graph and
 * returns to the previous entry when its back action fires.
 */
package com.telmevik.lagomvpn.settings.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.telmevik.lagomvpn.settings.LanguageScreen

fun NavGraphBuilder.languageDestination(
    navController: NavHostController
) {
    composable(route = "language_screen") {
        LanguageScreen(
            onBackClick = {
                navController.popBackStack()
            },
        )
    }
}
