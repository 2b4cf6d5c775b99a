/*
 * Connects the privacy policy content to navigation, so back pops the current destination.
 */
package com.telmevik.lagomvpn.onboarding.content.policy

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
fun PrivacyPolicyScreen(navController: NavHostController) = PrivacyPolicyScreenContent(onBackClick = navController::popBackStack)
