/*
 * Registers the email-link screen in a navigation graph, reading an optional isChange flag from
 * the route and wiring up its back and result callbacks. A result is handed back by writing
 * "email_link_success" into the saved state of the entry directly below this one, then popping
 * back to "settings_screen", which stays on the stack.
 */
package com.telmevik.lagomvpn.link_email.navigation

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.telmevik.lagomvpn.link_email.EmailLinkScreen

fun NavGraphBuilder.emailLinkDestination(
    navController: NavHostController
) {
    composable(
        route = "email_link_screen?isChange={isChange}",
        arguments = listOf(
            navArgument("isChange") {
                type = NavType.BoolType
                // If the query is left out, as in plain "email_link_screen", isChange is false.
                defaultValue = false
            }
        )
    ) { backStackEntry ->
        val isChange = backStackEntry.arguments?.getBoolean("isChange") ?: false

        val onBack: () -> Unit = remember(navController) {
            { navController.popBackStack() }
        }

        val onResult: (Boolean) -> Unit = remember(navController) {
            { success: Boolean ->
                navController.previousBackStackEntry
                    ?.savedStateHandle
                    ?.set("email_link_success", success)

                navController.popBackStack("settings_screen", inclusive = false)
            }
        }

        EmailLinkScreen(
            isChange = isChange,
            onBackClick = onBack,
            onGoToProfile = onResult
        )
    }
}
