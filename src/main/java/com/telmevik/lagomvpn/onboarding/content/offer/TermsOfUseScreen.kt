/*
 * Connects the terms-of-use content to navigation, so its back action pops the current back-stack
 * entry.
 */
package com.telmevik.lagomvpn.onboarding.content.offer

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
fun TermsOfUseScreen(navController: NavHostController) {
    TermsOfUseScreenContent(onBackClick = { navController.popBackStack() })
}
