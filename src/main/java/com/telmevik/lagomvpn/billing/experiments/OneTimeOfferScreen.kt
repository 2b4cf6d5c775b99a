/*
 * Hosts the one-time offer screen by wrapping OneTimeOfferContent in a transparent Scaffold and
 * handing it the navigation, link and restore callbacks unchanged. The billing view model comes
 * from Koin unless a caller passes one in.
 */
package com.telmevik.lagomvpn.billing.experiments

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController
import com.fenvimex.lagomvpn.domain.BillingViewModel
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun OneTimeOfferScreen(
    navController: NavHostController,
    onPrivacyPolicyClicked: () -> Unit,
    onTermsOfUseClicked: () -> Unit,
    onRestorePurchase: () -> Unit,
    billingViewModel: BillingViewModel = koinViewModel(),
) {
    // With zero insets the Scaffold adds no system-bar padding, and the content lambda also
    // ignores its padding argument.
    val contentWindowInsets = WindowInsets(0, 0, 0, 0)
    Scaffold(
        containerColor = Color.Transparent,
        contentWindowInsets = contentWindowInsets,
    ) { _ ->
        val onClose: () -> Unit = remember(billingViewModel, navController) {
            {
                // The view model hears about the close first, and then this screen leaves the back
                // stack.
                billingViewModel.limitedOfferwallClosed()
                navController.popBackStack()
            }
        }

        OneTimeOfferContent(
            navHostController = navController,
            onCloseClick = onClose,
            onPrivacyPolicyClicked = onPrivacyPolicyClicked,
            onTermsOfUseClicked = onTermsOfUseClicked,
            onRestorePurchase = onRestorePurchase,
            billingViewModel = billingViewModel,
        )
    }
}
