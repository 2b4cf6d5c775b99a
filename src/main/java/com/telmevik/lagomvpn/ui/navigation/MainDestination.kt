/*
 * Registers the "main_screen" route in a Compose navigation graph and renders MainScreen there
 * with no enter or exit animation. The view model, controller and first-run flag given to the
 * builder reach the screen unchanged, and the screen's legal and support callbacks call navigation
 * extensions on the same controller.
 */
package com.telmevik.lagomvpn.ui.navigation

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.telmevik.lagomvpn.main.MainViewModel
import com.telmevik.lagomvpn.navigation.navigateToPrivacyPolicy
import com.telmevik.lagomvpn.navigation.navigateToSupportAndQuestions
import com.telmevik.lagomvpn.navigation.navigateToTermOfUse
import com.telmevik.lagomvpn.ui.screens.MainScreen

/**
 * The nullable isFirstRun is forwarded without any check.
 */
fun NavGraphBuilder.mainDestination(
    navController: NavHostController,
    isFirstRun: Boolean?,
    mainViewModel: MainViewModel
) {
    // With both transitions set to None, entering or leaving this route happens at once.
    composable(
        route = "main_screen",
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None }
    ) {
        MainDestinationContent(
            navController = navController,
            isFirstRun = isFirstRun,
            mainViewModel = mainViewModel
        )
    }
}

@Composable
private fun MainDestinationContent(
    navController: NavHostController,
    isFirstRun: Boolean?,
    mainViewModel: MainViewModel
) {
    MainScreen(
        viewModel = mainViewModel,
        navController = navController,
        isFirstRun = isFirstRun,
        onPrivacyPolicy = { navController.navigateToPrivacyPolicy() },
        onTermsOfUse = { navController.navigateToTermOfUse() },
        onSupportAndQuestions = { navController.navigateToSupportAndQuestions() }
    )
}
