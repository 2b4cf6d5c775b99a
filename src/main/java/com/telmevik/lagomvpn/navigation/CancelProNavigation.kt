/*
 * Navigates to the cancel-pro reactivation route, a sub-path of the cancel-pro screen route.
 */
package com.telmevik.lagomvpn.navigation

import androidx.navigation.NavController

fun NavController.navigateToCancelProReactivation() {
    navigate(NavigationRoutes.CANCEL_PRO_REACTIVATION_SCREEN)
}
