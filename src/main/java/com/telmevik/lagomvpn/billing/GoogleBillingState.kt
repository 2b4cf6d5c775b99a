/*
 * Bridges Google Play Billing subscriptions into Compose state for a paywall.
 * rememberGoogleBillingState keeps one GoogleBillingState per view model, pushes the region, the
 * selected server tariff and the success callback into it on every recomposition, and ties connect
 * and disconnect to the composition. After setup succeeds, the client queries subscription
 * details, and their offers are flattened into sorted plans from which prices, the selected plan
 * and button visibility are derived. launchBillingFlow remembers the chosen plan, and purchase
 * updates go through handlePurchase, which verifies, completes, acknowledges and reports each new
 * token before invoking the success callback.
 */
package com.telmevik.lagomvpn.billing

import android.content.Context
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.fenvimex.lagomvpn.data.BillingData
import com.fenvimex.lagomvpn.domain.BillingViewModel
import com.fenvimex.lagomvpn.google.GoogleBillingProducts
import com.telmevik.lagomvpn.analytics.domain.model.PurchaseRevenue
import com.telmevik.lagomvpn.billing.components.GooglePriceUi
import com.telmevik.lagomvpn.util.network.CallResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import android.app.Activity
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import com.telmevik.resources.R

/**
 * connect must run before launchBillingFlow, because the client, the readiness flag and the
 * context it needs are only set there.
 */
class GoogleBillingState(
    private val viewModel: BillingViewModel,
    private val coroutineScope: CoroutineScope,
) {
    /**
     * Used only to find the Activity for the purchase flow; cleared by disconnect.
     */
    private var context: Context? = null
    private var billingClient: BillingClient? = null

    /**
     * True only after setup finished with OK; reset when the service disconnects or disconnect
     * runs.
     */
    private var isBillingReady by mutableStateOf(false)

    /**
     * Keyed by productId and replaced as a whole on each successful details query; empty until the
     * first one.
     */
    private var planById by mutableStateOf<Map<String, ProductDetails>>(emptyMap())

    // PurchasesUpdatedListener может дернуть нас дважды с одним и тем же токеном, поэтому держим кэш
    // обработанных purchaseToken, чтобы не отправлять verify и не показывать результат повторно.
    private val handledPurchaseTokens = mutableSetOf<String>()

    // задаются снаружи: регион и выбранный тариф для Google UI/логики
    internal var isRuRegion: Boolean by mutableStateOf(false)
    internal var selectedBillingOption: BillingData? by mutableStateOf(null)
    /**
     * The composable replaces this with a wrapper that always calls its latest callback.
     */
    internal var onPurchaseSuccess: () -> Unit = {}

    // выбранный план и имя тарифа запоминаются на время покупки, чтобы после verify передать их в отчёт о покупке
    private var pendingPurchasePlan: GooglePlan? = null
    /**
     * These two are cleared only after a successful verify, so a failed verify leaves them for a
     * later update.
     */
    private var pendingPurchaseTariffName: String? = null

    /**
     * One plan per subscription offer, priced from its first pricing phase; in the RU region the
     * list is empty, so no prices, no selection and no button. Sorting is by period, then by
     * price, with a missing price last: P1W, then two P1M offers at 2_990_000 and 4_990_000 micros
     * in that order, then P1Y.
     */
    private val availableGooglePlans: List<GooglePlan> by derivedStateOf {
        if (isRuRegion) emptyList() else planById.values.flatMap { details ->
            details.subscriptionOfferDetails.orEmpty().map { offer ->
                val pricingPhase = offer.pricingPhases.pricingPhaseList.firstOrNull()
                GooglePlan(
                    productId = details.productId,
                    basePlanId = offer.basePlanId,
                    offerToken = offer.offerToken,
                    currencyCode = pricingPhase?.priceCurrencyCode,
                    billingPeriod = pricingPhase?.billingPeriod,
                    priceAmountMicros = pricingPhase?.priceAmountMicros
                )
            }
        }.sortedWith(
            compareBy<GooglePlan> { p -> p.billingPeriod.toPlanSortKey() }
                .thenBy { it.priceAmountMicros ?: Long.MAX_VALUE }
        )
    }

    /**
     * Plans without a period, or for which toGooglePriceUiOrNull gives null, are dropped. When two
     * plans share a period, toMap keeps the later one, which in this sort order is the pricier
     * offer: for those two P1M offers, the 4_990_000 one.
     */
    val googlePriceByPeriod: Map<String, GooglePriceUi> by derivedStateOf {
        availableGooglePlans.mapNotNull { plan ->
            val period = plan.billingPeriod ?: return@mapNotNull null
            plan.toGooglePriceUiOrNull()?.let { period to it }
        }.toMap()
    }

    val selectedGooglePrice: GooglePriceUi? by derivedStateOf {
        selectedGooglePlan?.toGooglePriceUiOrNull()
    }

    /**
     * False while the client is not ready or no plan resolves, which always holds in the RU
     * region.
     */
    val showGoogleButton: Boolean by derivedStateOf { isBillingReady && selectedGooglePlan != null }

    /**
     * Non-OK results, such as a user cancel, are ignored, and a null purchase list counts as
     * empty.
     */
    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                purchases.orEmpty().forEach { purchase ->
                    handlePurchase(purchase)
                }
            }
        }

    /**
     * Builds a client that accepts pending one-time purchases and starts the connection; the setup
     * callback sets the readiness flag and then queries product details.
     */
    internal fun connect(ctx: Context) {
        this.context = ctx

        val client =
            BillingClient.newBuilder(ctx)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(
                    PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build()
                )
                .build()

        billingClient = client

        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                isBillingReady = billingResult.responseCode == BillingClient.BillingResponseCode.OK
                if (!isBillingReady) return

                val products =
                    GoogleBillingProducts.allProductIds().map { productId ->
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                    }

                // With no configured product ids no query is sent, and planById stays empty.
                if (products.isEmpty()) return

                client.queryProductDetailsAsync(
                    QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build()
                ) { result, queryResult ->
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        // associateBy keeps the last entry when two details share a productId.
                        planById =
                            queryResult.productDetailsList.associateBy { it.productId }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                isBillingReady = false
            }
        })
    }

    internal fun disconnect() {
        // Exceptions from endConnection are swallowed, so the fields below are always reset.
        runCatching {
            billingClient?.endConnection()
        }
        billingClient = null
        context = null
        isBillingReady = false
    }

    /**
     * Maps the server option's period title to an ISO period and picks the first matching plan. An
     * option titled month_3_title gives "P3M"; if no P3M plan exists, or the title is unknown, the
     * first sorted plan is used instead.
     */
    private val selectedGooglePlan: GooglePlan? by derivedStateOf {
        val serverPeriod = selectedBillingOption?.toGoogleBillingPeriodKey()
        availableGooglePlans.firstOrNull { it.billingPeriod == serverPeriod }
            ?: availableGooglePlans.firstOrNull()
    }

    private val selectedProductDetails by derivedStateOf {
        selectedGooglePlan?.productId?.let { productId -> planById[productId] }
    }

    /**
     * Each missing precondition ends the call quietly, with no flow shown.
     */
    fun launchBillingFlow() {
        val client = billingClient ?: return
        if (!isBillingReady) return
        val ctx = context ?: return
        val activity = ctx.findActivityOrNull() ?: return

        // если выбранного offerToken нет — лучше не запускать покупку, чем открыть flow с неправильным оффером
        val productDetails = selectedProductDetails ?: return
        val offerToken = selectedGooglePlan?.offerToken?.takeIf { it.isNotBlank() } ?: return

        val selectedPlan = selectedGooglePlan

        // Stored before launching so that handlePurchase can verify with the plan's basePlanId and
        // report its price afterwards.
        pendingPurchasePlan = selectedPlan
        pendingPurchaseTariffName = selectedBillingOption?.name

        val params =
            BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(offerToken)
                            .build()
                    )
                )
                .build()

        client.launchBillingFlow(activity, params)
    }

    private fun handlePurchase(purchase: Purchase) {
        // Purchases that are still pending are skipped; only PURCHASED goes on.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return

        val token = purchase.purchaseToken
        if (handledPurchaseTokens.contains(token)) return
        val plan = pendingPurchasePlan
        // The verify id is the pending plan's non-blank basePlanId, else the purchase's first
        // product id. If both are missing, the method returns before marking the token, so a later
        // callback can retry.
        val productId = plan?.basePlanId?.takeIf { it.isNotBlank() } ?: purchase.products.firstOrNull() ?: return

        // Marked before launching the coroutine, so a repeated callback cannot start a second
        // verify. After a failed verify the token stays marked, and this instance will not retry
        // it.
        handledPurchaseTokens.add(token)

        coroutineScope.launch {
            val verify = viewModel.verifyGoogleBillingPurchase(productId, token)
            if (verify !is CallResult.Success) return@launch

            // Read again after the suspend call, because launchBillingFlow may have replaced these
            // fields in the meantime.
            val pendingPlan = pendingPurchasePlan
            val pendingTariffName = pendingPurchaseTariffName
            pendingPurchasePlan = null
            pendingPurchaseTariffName = null

            viewModel.completePurchase(null)

            // Acknowledged only after the server accepts the purchase, and only if Play does not
            // already show it as acknowledged; the acknowledge result is ignored.
            if (!purchase.isAcknowledged) {
                val ackParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                billingClient?.acknowledgePurchase(ackParams) { }
            }

            reportPurchaseSuccess(
                purchase = purchase,
                productId = productId,
                plan = pendingPlan,
                tariffName = pendingTariffName
            )

            onPurchaseSuccess()
        }
    }

    /**
     * Revenue is attached only when the plan has both a price and a currency, for example
     * 4_990_000 micros in EUR; otherwise it is null.
     */
    private suspend fun reportPurchaseSuccess(
        purchase: Purchase,
        productId: String,
        plan: GooglePlan?,
        tariffName: String?
    ) {
        val purchaseRevenue = plan?.let {
            it.priceAmountMicros?.let { amount ->
                it.currencyCode?.let { currency ->
                    PurchaseRevenue(
                        priceMicros = amount,
                        currencyCode = currency,
                        productId = it.basePlanId ?: productId
                    )
                }
            }
        }

        // Without a remembered tariff name, the verify id is sent as the name.
        viewModel.reportPurchaseSuccess(
            tariffName = tariffName ?: productId,
            store = "GOOGLE_PLAY",
            purchaseToken = purchase.purchaseToken,
            revenue = purchaseRevenue
        )
    }
}

private const val PURCHASE_PROVIDER_GOOGLE_PLAY = "GOOGLE_PLAY"

/**
 * The state is keyed on viewModel and launches its work in the composition's scope, so verify
 * coroutines are cancelled when this composable leaves composition.
 */
@Composable
fun rememberGoogleBillingState(
    viewModel: BillingViewModel,
    isRuRegion: Boolean,
    selectedBillingOption: BillingData?,
    onPurchaseSuccess: () -> Unit,
): GoogleBillingState {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val currentOnPurchaseSuccess = rememberUpdatedState(onPurchaseSuccess)
    val state = remember(viewModel) { GoogleBillingState(viewModel, scope) }

    state.isRuRegion = isRuRegion
    state.selectedBillingOption = selectedBillingOption
    // Reads the updated-state holder when invoked, so a coroutine launched earlier still calls the
    // newest callback.
    state.onPurchaseSuccess = { currentOnPurchaseSuccess.value.invoke() }

    // Connects once per state instance, using the context seen on that first run, and disconnects
    // on dispose.
    DisposableEffect(state) {
        state.connect(context)

        onDispose { state.disconnect() }
    }

    return state
}

// Sort key by billing period length in months; unknown periods sort last.
private fun String?.toPlanSortKey(): Int = when (this) {
    "P1W" -> 0
    "P1M" -> 1
    "P3M" -> 3
    "P1Y" -> 12
    else -> Int.MAX_VALUE
}

/**
 * Titles other than these four give null, which makes the plan selection fall back to the first
 * plan.
 */
private fun BillingData.toGoogleBillingPeriodKey(): String? = when (periodTitle) {
    R.string.week_1_title -> "P1W"
    R.string.month_1_title -> "P1M"
    R.string.month_3_title -> "P3M"
    R.string.month_12_title -> "P1Y"
    else -> null
}

// Walks the ContextWrapper chain until an Activity is found.
private fun Context.findActivityOrNull(): Activity? {
    var current = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    // Reached for a non-wrapper context; launchBillingFlow then does nothing.
    return null
}
