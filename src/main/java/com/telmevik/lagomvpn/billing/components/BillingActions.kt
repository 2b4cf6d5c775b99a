/*
 * Renders the action area of a billing sheet: an optional login link for users who already have
 * Pro, an optional link back to the free tariff when an error is shown, and a continue button. The
 * continue button gets one of two click handlers built from the view model. When a Google price is
 * selected it uses the Google billing handler. Otherwise it uses the regular flow, where the view
 * model chooses between payment and login navigation. The payment and free-tariff paths close the
 * sheet through onDismissRequest, while the login paths navigate without dismissing it.
 */
package com.telmevik.lagomvpn.billing.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.navigation.NavHostController

import com.fenvimex.lagomvpn.data.BillingData
import com.fenvimex.lagomvpn.domain.BillingViewModel
import com.telmevik.lagomvpn.navigation.navigateToLogin
import com.telmevik.lagomvpn.navigation.navigateToPayment
import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Medium
import com.telmevik.resources.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun ContinueButton(
    viewModel: BillingViewModel,
    error: Boolean,
    sheetState: SheetState,
    onDismissRequest: () -> Unit,
    onBackToFree: () -> Unit,
    showAlreadyHavePro: Boolean,
    navHostController: NavHostController,
    coroutineScope: CoroutineScope,
    onGoogleBillingClick: () -> Unit = {},
    selectedOption: BillingData? = null,
    selectedPrice: GooglePriceUi? = null,
    purchaseLocation: String = "offerwall",
    modifier: Modifier = Modifier
) {
    // Both handlers are rebuilt on every recomposition and receive purchaseLocation as their
    // location, "offerwall" by default; only one of them is attached to the button.
    val onGoogleClick = buildOnGoogleClick(viewModel, selectedOption, onGoogleBillingClick, purchaseLocation)
    val onContinueClick = buildOnContinueClick(viewModel, navHostController, onDismissRequest, purchaseLocation)

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The click lambda is remembered per navHostController, so recompositions reuse it; login
        // is opened with postPaywall = true, as in the continue flow.
        if (showAlreadyHavePro) {
            Text(
                text = stringResource(R.string.already_have_pro),
                modifier = Modifier
                    .clickable(
                        onClick = remember(navHostController) {
                            { navHostController.navigateToLogin(postPaywall = true) }
                        }
                    )
                    .alpha(0.6f)
                    .padding(horizontal = AppSpacing.spacing06, vertical = AppSpacing.spacing03),
                style = text14Medium,
                textDecoration = TextDecoration.Underline,
                textAlign = TextAlign.Center
            )
        }
        // This link reports its own fixed location "offerwall_link" rather than purchaseLocation.
        if (error) {
            Text(
                text = stringResource(R.string.go_to_free),
                modifier = Modifier
                    .clickable(
                        onClick = remember(coroutineScope, viewModel, onBackToFree, sheetState, onDismissRequest) {
                            {
                                // The view model call, onBackToFree and the suspending hide() run
                                // in this order inside one coroutine; if an earlier step throws,
                                // the later ones are skipped.
                                coroutineScope.launch {
                                    viewModel.backToFreeTariff(location = "offerwall_link")
                                    onBackToFree()
                                    sheetState.hide()
                                }.invokeOnCompletion {
                                    // invokeOnCompletion fires on success, failure or cancellation
                                    // alike, so dismissal depends on the sheet actually being
                                    // hidden rather than on the coroutine succeeding.
                                    if (!sheetState.isVisible) {
                                        onDismissRequest()
                                    }
                                }
                            }
                        }
                    )
                    .padding(vertical = AppSpacing.spacing03),
                style = text14Medium,
                color = appColors.textPrimary.copy(alpha = 0.6f),
                textAlign = TextAlign.Center
            )
        }
        LagomButton(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(R.string.button_continue),
            color = appColors.bgAccent,
            textColor = appColors.textPrimary,
            textStyle = text14Medium,
            // A selected Google Play price goes through Google billing, otherwise the regular payment flow.
            onClick = if (selectedPrice != null) onGoogleClick else onContinueClick
        )
    }
}

/**
 * Reports the tap with the selected option's id and the fixed provider "GOOGLE_BILLING"; when
 * selectedOption or its id is null the report is skipped, but onGoogleBillingClick still runs.
 */
private fun buildOnGoogleClick(
    viewModel: BillingViewModel,
    selectedOption: BillingData?,
    onGoogleBillingClick: () -> Unit,
    location: String
): () -> Unit = {
    selectedOption?.id?.let {
        viewModel.purchaseButtonTap(
            tariff = it,
            provider = "GOOGLE_BILLING",
            location = location,
        )
    }
    onGoogleBillingClick()
}

/**
 * Hands both navigation callbacks to onContinueClicked, which chooses between them;
 * isAuthenticated() is read inside the lambda, so it reflects the login state at click time, not
 * at composition.
 */
private fun buildOnContinueClick(
    viewModel: BillingViewModel,
    navHostController: NavHostController,
    onDismissRequest: () -> Unit,
    location: String
): () -> Unit = {
    viewModel.onContinueClicked(
        onNavigateToPayment = { tariffId, paymentProvider ->
            paymentProvider?.providerType?.let { systemProviderType ->
                navHostController.navigateToPayment(tariffId, systemProviderType)
                // Dismissal follows only a payment navigation; if the provider or its providerType
                // is null, neither navigation nor dismissal happens.
                onDismissRequest()
            }
        },
        onNavigateToLogin = { navHostController.navigateToLogin(postPaywall = true) },
        isUserLoggedIn = viewModel.isAuthenticated(),
        location = location,
    )
}
