/*
 * Rules screen that reports the rules-view metric and renders the summer clauses from
 * RaffleSchedule, with back popping the navigation stack.
 */
package com.telmevik.lagomvpn.promo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavHostController
import com.telmevik.lagomvpn.promo.component.RaffleRulesScreenContent
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun RaffleRulesScreen(
    navController: NavHostController,
    viewModel: RaffleViewModel = koinViewModel { parametersOf("") },
) {
    // Keyed on Unit, so the metric fires once per entry into composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.onRulesAppear()
    }

    RaffleRulesScreenContent(
        dates = RaffleSchedule.getSummerRulesDates(),
        onBackClick = { navController.popBackStack() }
    )
}
