/*
 * Shows the finished raffle's rules, using a view model obtained from Koin with an empty slug
 * parameter and the spring schedule's dates; back pops one destination.
 */
package com.telmevik.lagomvpn.promo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavHostController
import com.telmevik.lagomvpn.promo.component.RaffleRulesScreenContent
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun RaffleFinishedRulesScreen(
    navController: NavHostController,
    viewModel: RaffleFinishedViewModel = koinViewModel(
        parameters = { parametersOf("") }
    ),
) {
    // Keyed on Unit, this effect calls onRulesAppear once when the screen enters composition, not
    // on each recomposition.
    LaunchedEffect(Unit) { viewModel.onRulesAppear() }
    RaffleRulesScreenContent(
        dates = RaffleSchedule.getSpringRulesDates(),
        onBackClick = { navController.popBackStack() },
    )
}
