/*
 * Registers the payment screen in a navigation graph under a route with two string path arguments,
 * tariffId and providerId. If either argument is missing, the destination shows nothing. Otherwise
 * it builds login, support and back callbacks from the nav controller and passes them, with the
 * success callback, to PaymentScreen.
 */
package feature.payment.ui.navigation

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.telmevik.lagomvpn.navigation.navigateToLogin
import com.telmevik.lagomvpn.navigation.navigateToSupportAndQuestions
import feature.payment.ui.PaymentScreen

fun NavGraphBuilder.paymentDestination(
    navController: NavHostController,
    onPaymentSuccess: () -> Unit,
) {
    // Each path segment fills one argument, so navigating to "payment/basic/card" gives tariffId
    // "basic" and providerId "card".
    composable(
        route = "payment/{tariffId}/{providerId}",
        arguments =
            listOf(
                navArgument("tariffId") { type = NavType.StringType },
                navArgument("providerId") { type = NavType.StringType },
            ),
    ) { backStackEntry ->
        val tariffId = backStackEntry.arguments?.getString("tariffId")
        val providerId = backStackEntry.arguments?.getString("providerId")

        if (tariffId != null && providerId != null) {
            // The callbacks are keyed on navController, so recomposition reuses the same lambda
            // instances and only builds new ones when the controller changes.
            val handleLoginRequired =
                remember(navController) {
                    { shouldClearTop: Boolean -> navController.navigateToLogin(shouldClearTop) }
                }

            val handleSupportClick =
                remember(navController) {
                    { navController.navigateToSupportAndQuestions() }
                }

            // The explicit type makes this lambda () -> Unit and drops the Boolean that
            // popBackStack returns.
            val handleBack =
                remember<() -> Unit>(navController) {
                    { navController.popBackStack() }
                }

            PaymentScreen(
                tariffId = tariffId,
                providerId = providerId,
                onNavigateToLogin = handleLoginRequired,
                onOpenSupport = handleSupportClick,
                onPaymentSuccess = onPaymentSuccess,
                onClose = handleBack,
            )
        }
    }
}
