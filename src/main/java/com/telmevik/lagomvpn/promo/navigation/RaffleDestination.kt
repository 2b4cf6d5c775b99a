/*
 * Registers four raffle routes on the navigation graph and hands each screen the shared
 * NavHostController. The raffle and finished-raffle routes take an optional raffleSlug query
 * argument, read from the back stack entry and passed on as a slug that may be null. The two rules
 * routes take no arguments.
 */
package com.telmevik.lagomvpn.promo.navigation

import androidx.navigation.NamedNavArgument
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.telmevik.lagomvpn.promo.RaffleFinishedRulesScreen
import com.telmevik.lagomvpn.promo.RaffleFinishedScreen
import com.telmevik.lagomvpn.promo.RaffleRulesScreen
import com.telmevik.lagomvpn.promo.RaffleScreen

internal fun NavGraphBuilder.raffleDestination(navController: NavHostController) {
    composable(
        "raffle_screen?raffleSlug={raffleSlug}",
        arguments = listOf(raffleSlugArgument()),
    ) { backStackEntry ->
        RaffleScreen(
            navController = navController,
            slug = backStackEntry.arguments?.getString("raffleSlug"),
        )
    }
    composable(
        "raffle_finished_screen?raffleSlug={raffleSlug}",
        arguments = listOf(raffleSlugArgument()),
    ) { backStackEntry ->
        RaffleFinishedScreen(
            navController = navController,
            slug = backStackEntry.arguments?.getString("raffleSlug"),
        )
    }
    composable("raffle_rules_screen") {
        RaffleRulesScreen(navController)
    }
    composable("raffle_finished_rules_screen") {
        RaffleFinishedRulesScreen(navController)
    }
}

/**
 * Because the argument is a nullable string that defaults to null, a route opened without
 * "?raffleSlug=..." still matches, and its screen gets a null slug.
 */
private fun raffleSlugArgument(): NamedNavArgument = navArgument("raffleSlug") {
    type = NavType.StringType
    nullable = true
    defaultValue = null
}
