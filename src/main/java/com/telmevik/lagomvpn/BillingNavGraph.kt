/*
 * Registers the billing nested graph, which starts on the one-time offer and holds the payment,
 * one-time offer and raffle destinations, plus a subscription promo screen. A successful payment
 * calls the onNavigateToMain lambda supplied by the caller. The promo screen reuses
 * OneTimeOfferScreen, with links to the legal and support screens.
 */
package com.telmevik.lagomvpn

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import com.telmevik.lagomvpn.billing.experiments.OneTimeOfferScreen
import com.telmevik.lagomvpn.navigation.navigateToPrivacyPolicy
import com.telmevik.lagomvpn.navigation.navigateToSupportAndQuestions
import com.telmevik.lagomvpn.navigation.navigateToTermOfUse
import com.telmevik.lagomvpn.billing.navigation.oneTimeOfferDestination
import com.telmevik.lagomvpn.promo.navigation.raffleDestination
import feature.payment.ui.navigation.paymentDestination

/**
 * Навигация для экранов оплаты и подписок.
 */
internal fun NavGraphBuilder.billingNavGraph(
    navController: NavHostController,
    onNavigateToMain: () -> Unit,
) {
    // The route must equal the "billing_graph" string that rootGraphRoute returns for billing
    // screens, or the host could not start on them.
    navigation(
        startDestination = "one_time_offer_screen",
        route = "billing_graph",
    ) {
        // In AppNavGraph, this callback reports the payment to MainViewModel and then clears the
        // stack to main_screen.
        paymentDestination(navController = navController, onPaymentSuccess = onNavigateToMain)
        oneTimeOfferDestination(navController = navController)
        raffleDestination(navController = navController)
        // The subscription_promo deeplink (CommonActivity) opens the subscription offer.
        composable("subscription_promo_screen") {
            // Restore purchase has no billing action here; it opens support and questions, while
            // the two policy links open the legal graph screens.
            OneTimeOfferScreen(
                navController = navController,
                onPrivacyPolicyClicked = { navController.navigateToPrivacyPolicy() },
                onTermsOfUseClicked = { navController.navigateToTermOfUse() },
                onRestorePurchase = { navController.navigateToSupportAndQuestions() },
            )
        }
    }
}
