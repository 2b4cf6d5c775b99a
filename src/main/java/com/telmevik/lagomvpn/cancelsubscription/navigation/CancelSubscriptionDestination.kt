/*
 * Registers two navigation routes that show CancelProScreen with the same two callbacks and differ
 * only in the leading boolean argument.
 */
package com.telmevik.lagomvpn.cancelsubscription.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.telmevik.lagomvpn.cancelsubscription.CancelProScreen

fun NavGraphBuilder.cancelSubscriptionDestinations(
    navigateToMainFromCancelPro: (Boolean) -> Unit,
    navigateBackFromCancelPro: (Boolean) -> Unit,
) {

    composable("cancel_pro_screen") {
        CancelProScreen(
            false,
            navigateToMainFromCancelPro,
            navigateBackFromCancelPro,
        )
    }

    // The reactivation route passes true where the plain route passes false, and it forwards both
    // callbacks unchanged.
    composable("cancel_pro_screen/reactivation") {
        CancelProScreen(
            true,
            navigateToMainFromCancelPro,
            navigateBackFromCancelPro,
        )
    }
}
