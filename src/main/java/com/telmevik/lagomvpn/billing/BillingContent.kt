/*
 * Draws a purchase screen as a scrolling list of plan and trust content, with a continue button
 * and legal text placed by two experiment flags. The button shows in a panel pinned to the bottom
 * of the screen, or as the last list item when ExperimentManager.isButtonBellowAll() is true. The
 * legal text shows in the list unless the old button placement is on and the button is not below
 * everything, in which case it moves into the bottom panel. In every flag combination the button
 * and the legal text each appear exactly once. The pinned panel reports its measured height back
 * through state, and that height becomes the list's bottom padding so the last items can scroll
 * clear of it.
 */
package com.telmevik.lagomvpn.billing

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Icon
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.fenvimex.lagomvpn.data.BillingData
import com.fenvimex.lagomvpn.domain.BillingState
import com.fenvimex.lagomvpn.domain.BillingViewModel
import com.telmevik.lagomvpn.billing.components.BillingItemsList
import com.telmevik.lagomvpn.billing.components.BillingLegalText
import com.telmevik.lagomvpn.billing.components.TariffComparisonBox
import com.telmevik.lagomvpn.billing.components.ContinueButton
import com.telmevik.lagomvpn.billing.experiments.WreathItem
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Medium
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text24Medium
import com.telmevik.lagomvpn.varioqub.ExperimentManager
import com.telmevik.resources.R

import kotlinx.coroutines.CoroutineScope

/**
 * Builds the whole screen from BillingState plus mode flags; sheetState, navHostController,
 * coroutineScope, onDismissRequest and onBackToFree are not used here and only pass through
 * BillingActionButton to ContinueButton.
 */
@Composable
fun BillingContent(
    state: BillingState,
    viewModel: BillingViewModel,
    error: Boolean,
    trialExpiredMode: Boolean,
    isOneDayTrialTariff: Boolean,
    whitelistAutoMode: Boolean = false,
    sheetState: SheetState,
    onDismissRequest: () -> Unit,
    onClose: () -> Unit,
    onBackToFree: () -> Unit,
    navHostController: NavHostController,
    onPrivacyPolicyClicked: () -> Unit,
    onTermsOfUseClicked: () -> Unit,
    onRestorePurchase: () -> Unit,
    coroutineScope: CoroutineScope,
    googleBillingState: GoogleBillingState,
) {
    // The list state is also the remember key for the scroll connection below, so the connection
    // is rebuilt only if this state object changes.
    val listState = rememberLazyListState()
    // Consumes leftover scroll so the list does not drag the sheet.
    val blockSwipeConnection =
        remember(listState) {
            // The same connection object is reused across recompositions; it does nothing in
            // pre-scroll, so the list still scrolls normally first.
            object : NestedScrollConnection {
                override fun onPostScroll(
                    consumed: Offset,
                    available: Offset,
                    source: NestedScrollSource,
                ): Offset {
                    return available
                }
            }
        }

    // Both flags are read on every recomposition and together pick the layout: the old placement
    // gives an opaque bottom panel with the button above the legal text; the new placement gives a
    // transparent panel with only the button; buttonBellowAll drops the panel entirely.
    val paywallButtonPlaceOld = ExperimentManager.isPaywallButtonPlaceOld()
    val buttonBellowAll = ExperimentManager.isButtonBellowAll()

    // Forwarded unchanged to ContinueButton, so trial-expired and normal entries are told apart
    // there.
    val purchaseLocation = if (trialExpiredMode) "offerwall_free_trial_end" else "offerwall"

    // indexOfFirst yields -1 when no option has the 12-month title; getOrNull(-1) below then
    // returns null, leaving monthCost null rather than throwing.
    val monthIndex = remember(state.billingOptions) {
        state.billingOptions.indexOfFirst { it.periodTitle == R.string.month_12_title }
    }
    val monthCost = state.billingOptions.getOrNull(monthIndex)?.costPerMonth?.let { stringResource(it) }
    // Prefers Google's non-blank monthly price for the "P1Y" period, then the ruble amount cut
    // from the local cost string, then a fixed literal; e.g. with no Google price and a cost of
    // "99 ₽/mo", the label is "99 ₽".
    val monthlyPriceLabel =
        remember(googleBillingState.googlePriceByPeriod, monthCost) {
            val googleMonthly = googleBillingState.googlePriceByPeriod["P1Y"]?.monthlyPrice
            googleMonthly?.takeIf { it.isNotBlank() }
                ?: monthCost?.let { value -> value.toMonthlyPriceValue() }
                ?: "129 ₽"
        }

    val density = LocalDensity.current
    // Height of the pinned panel in pixels, written by onSizeChanged on the panel; it is 0 on the
    // first frame and the list padding catches up after the panel is measured.
    var bottomPanelHeight by remember { mutableIntStateOf(0) }
    // With a 300 px panel at density 2.0 and the old placement, the padding is 150.dp plus
    // spacing06; when the button sits inside the list there is no overlay, so only spacing06 is
    // added.
    val bottomPadding =
        if (!buttonBellowAll) {
            with(density) { bottomPanelHeight.toDp() } +
                    (if (paywallButtonPlaceOld) AppSpacing.spacing06 else AppSpacing.spacing03)
        } else {
            AppSpacing.spacing06
        }

    // Null when selectedIndex is out of range, for example -1 or an empty option list; the button
    // and legal text then receive null.
    val selectedOption =
        remember(state.selectedIndex, state.billingOptions) {
            state.billingOptions.getOrNull(state.selectedIndex)
        }

    // The list and the bottom panel are siblings in this Box, so the panel is drawn over the
    // list's lower edge.
    Box(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
        LazyColumn(
            state = listState,
            modifier = Modifier
                .fillMaxSize()
                .nestedScroll(blockSwipeConnection)
                .padding(top = AppSpacing.spacing02),
            contentPadding = PaddingValues(bottom = bottomPadding),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = AppSpacing.spacing03),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .padding(end = 8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The first matching case wins, so whitelist mode overrides trial-expired
                        // mode; the Google and default branches produce the same header with
                        // monthlyPriceLabel inserted.
                        Text(
                            text = when {
                                whitelistAutoMode -> stringResource(R.string.whitelist_auto_billing_title)
                                trialExpiredMode -> stringResource(R.string.trial_period_expired_billing_title)
                                googleBillingState.showGoogleButton -> stringResource(R.string.header_main_title, monthlyPriceLabel)
                                else -> stringResource(R.string.header_main_title, monthlyPriceLabel)
                            },
                            style = text24Medium,
                            textAlign = TextAlign.Start
                        )
                    }
                    // The close button is hidden only when there is an error outside trial-expired
                    // mode; with no error, or in trial-expired mode, it is shown.
                    if (!error || trialExpiredMode) {
                        // Clicks use no indication, so there is no ripple; the interaction source
                        // is remembered so it survives recomposition.
                        val interactionSourceClose = remember { MutableInteractionSource() }
                        Box(
                            modifier = Modifier
                                .size(40.dp)
                                .clickable(
                                    interactionSource = interactionSourceClose,
                                    indication = null,
                                    onClick = onClose
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                painter = painterResource(R.drawable.ic_close_12_dp),
                                contentDescription = "Close",
                                modifier = Modifier.size(20.dp),
                                tint = appColors.graphicSecondary
                            )
                        }
                    }
                }
            }

            // This extra item is inserted only in trial-expired mode, right after the header.
            if (trialExpiredMode) {
                item(content = trialPeriodExpiredDescription)
            }

            item {
                Column(
                    modifier = Modifier
                        .padding(vertical = AppSpacing.spacing06),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The Free column shows only when the trial has not ended and the tariff is
                    // not the one-day trial.
                    TariffComparisonBox(showFreeColumn = !trialExpiredMode && !isOneDayTrialTariff)
                }
            }

            item {
                Column(
                    modifier = Modifier.padding(vertical = AppSpacing.spacing06),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {

                    // Read each time this item composes and forwarded as the square item style
                    // flag.
                    val isSquare = ExperimentManager.isWeeklyTariffSquare()

                    // The list is never locked here, and the trial option is hidden whenever the
                    // one-day trial tariff is active.
                    BillingItemsList(
                        state = state,
                        isLocked = false,
                        googlePricesByPeriod = googleBillingState.googlePriceByPeriod,
                        hideTrialOption = isOneDayTrialTariff,
                        useSquareItems = isSquare,
                        onOptionClick = { name, id ->
                            viewModel.offerwallTariffButtonTap(name)
                            viewModel.selectTariff(id)
                        }
                    )
                }
            }

            item { BillingSecuritySection(Modifier) }

            item { SocialProofRow(modifier = Modifier) }

            // This is the complement of the bottom-panel legal text further down: it renders here
            // unless the old placement is on and the button is not below everything.
            if (!paywallButtonPlaceOld || buttonBellowAll) {
                item {
                    BillingLegalText(
                        data = selectedOption,
                        ui = googleBillingState.selectedGooglePrice,
                        modifier = Modifier.fillMaxWidth(),
                        onPrivacyPolicyClicked = onPrivacyPolicyClicked,
                        onTermsOfUseClicked = onTermsOfUseClicked,
                        onRestorePurchase = onRestorePurchase
                    )
                }
            }

            if (buttonBellowAll) {
                item {
                    // Inside the list the button takes the navigation bar inset itself, because no
                    // pinned panel supplies it.
                    BillingActionButton(
                        viewModel = viewModel,
                        error = error,
                        sheetState = sheetState,
                        onDismissRequest = onDismissRequest,
                        onBackToFree = onBackToFree,
                        navHostController = navHostController,
                        coroutineScope = coroutineScope,
                        googleBillingState = googleBillingState,
                        selectedOption = selectedOption,
                        purchaseLocation = purchaseLocation,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = AppSpacing.spacing06, bottom = AppSpacing.spacing05)
                            .navigationBarsPadding()
                    )
                }
            }
        }

        if (!buttonBellowAll) {
            // onSizeChanged sits before navigationBarsPadding in the chain, so the reported height
            // includes the navigation bar inset and the list padding covers it too.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .background(if (paywallButtonPlaceOld) appColors.bgPrimary else Color.Transparent)
                    .onSizeChanged { size -> bottomPanelHeight = size.height }
                    .navigationBarsPadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // With the old placement the button gets top spacing over an opaque background;
                // otherwise it has no top padding and a smaller bottom gap.
                BillingActionButton(
                    viewModel = viewModel,
                    error = error,
                    sheetState = sheetState,
                    onDismissRequest = onDismissRequest,
                    onBackToFree = onBackToFree,
                    navHostController = navHostController,
                    coroutineScope = coroutineScope,
                    googleBillingState = googleBillingState,
                    selectedOption = selectedOption,
                    purchaseLocation = purchaseLocation,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            top = if (paywallButtonPlaceOld) AppSpacing.spacing06 else 0.dp,
                            bottom = if (paywallButtonPlaceOld) AppSpacing.spacing05 else AppSpacing.spacing03
                        )
                )

                // The legal text joins the panel only with the old placement, which is exactly
                // when the list leaves it out.
                if (paywallButtonPlaceOld) {
                    BillingLegalText(
                        data = selectedOption,
                        ui = googleBillingState.selectedGooglePrice,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = AppSpacing.spacing06),
                        onPrivacyPolicyClicked = onPrivacyPolicyClicked,
                        onTermsOfUseClicked = onTermsOfUseClicked,
                        onRestorePurchase = onRestorePurchase
                    )
                }
            }
        }
    }
}

/**
 * Wraps ContinueButton so both placements pass identical arguments: "already have" stays off, the
 * Google click calls googleBillingState.launchBillingFlow, and the shown price comes from
 * selectedGooglePrice.
 */
@Composable
private fun BillingActionButton(
    viewModel: BillingViewModel,
    error: Boolean,
    sheetState: SheetState,
    onDismissRequest: () -> Unit,
    onBackToFree: () -> Unit,
    navHostController: NavHostController,
    coroutineScope: CoroutineScope,
    googleBillingState: GoogleBillingState,
    selectedOption: BillingData?,
    purchaseLocation: String,
    modifier: Modifier = Modifier,
) {
    ContinueButton(
        viewModel = viewModel,
        error = error,
        sheetState = sheetState,
        onDismissRequest = onDismissRequest,
        onBackToFree = onBackToFree,
        showAlreadyHavePro = false,
        navHostController = navHostController,
        coroutineScope = coroutineScope,
        onGoogleBillingClick = googleBillingState::launchBillingFlow,
        selectedOption = selectedOption,
        selectedPrice = googleBillingState.selectedGooglePrice,
        purchaseLocation = purchaseLocation,
        modifier = modifier
    )
}

/**
 * Centers a fixed-height 80 dp row of two wreath items; the row takes only its content width, so
 * the pair stays centered as a unit.
 */
@Composable
internal fun SocialProofRow(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(80.dp),
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier.wrapContentWidth(),
            horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
            verticalAlignment = Alignment.CenterVertically
        ) {
            WreathItem(
                title = stringResource(R.string.billing_social_proof_downloads_title),
                subtitle = stringResource(R.string.billing_social_proof_downloads_subtitle),
                titleIcon = null
            )

            // The title is a fixed literal shown with a filled star icon, while the first item has
            // no title icon.
            WreathItem(
                title = "4.8",
                subtitle = stringResource(R.string.billing_social_proof_reviews_subtitle),
                titleIcon = painterResource(R.drawable.ic_star_filled_48_dp)
            )
        }
    }
}

/**
 * The safety note under the plans: the shield with the safe-connection title and its line.
 */
@Composable
private fun BillingSecuritySection(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = AppSpacing.spacing03),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Color.Unspecified keeps the drawable's own colors instead of tinting it; the null
        // description leaves the icon to the text beside it for accessibility services.
        Icon(
            painter = painterResource(R.drawable.ic_onboarding_shield),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color.Unspecified
        )
        Column {
            Text(
                text = stringResource(R.string.onboarding_short_benefit_security_title),
                style = text14Medium
            )
            Text(
                text = stringResource(R.string.onboarding_short_benefit_security_subtitle),
                style = text14Regular,
                color = appColors.textSecondary
            )
        }
    }
}

/**
 * Returns the first run of digits, with any inner spaces, that ends in the ruble sign, so "from 1
 * 548 ₽ a year" yields "1 548 ₽"; without a match, such as "Free", the input comes back unchanged.
 */
private fun String.toMonthlyPriceValue(): String {
    val matched = Regex("""\d[\d\s]*\s*₽""").find(this)?.value
    return matched ?: this
}
