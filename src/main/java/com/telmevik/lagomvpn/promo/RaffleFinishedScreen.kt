/*
 * Shows the raffle's end screen, displaying the coins from the collected view model state and
 * notifying the view model once on appearance. Closing goes to the main screen with the back stack
 * cleared, and the rules button opens the rules screen.
 */
package com.telmevik.lagomvpn.promo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavHostController
import com.telmevik.lagomvpn.promo.component.RaffleEndScreenContent
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun RaffleFinishedScreen(
    navController: NavHostController,
    slug: String? = null,
    viewModel: RaffleFinishedViewModel = koinViewModel(
        parameters = { parametersOf(slug.orEmpty()) }
    ),
) {
    val state by viewModel.viewState.collectAsState()

    // Keyed on Unit, this calls onAppear once when the screen enters composition; the empty
    // onDispose does no cleanup.
    DisposableEffect(Unit) {
        viewModel.onAppear()
        onDispose { }
    }

    RaffleEndScreenContent(
        coins = state.coins,
        onCloseClick = {
            navController.navigate("main_screen") {
                // Popping inclusively up to id 0 clears the back stack, so back from main_screen
                // cannot return here.
                popUpTo(0) { inclusive = true }
                launchSingleTop = true
            }
        },
        onFullRulesClick = {
            navController.navigate("raffle_finished_rules_screen")
        },
    )
}
