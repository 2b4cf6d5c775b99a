/*
 * Chooses between a native paywall and an Adapty-rendered paywall, and loads the Adapty view
 * configuration when Adapty is used. rememberAdaptyBillingState builds one state per view model,
 * placement and locale, then runs connect in a LaunchedEffect. connect falls back to native for
 * the "manual-call" placement, a disabled experiment or a RU region. Otherwise
 * loadPaywallConfiguration takes a cached configuration or fetches the paywall and then its view
 * configuration, racing an 8 second timeout. The presentation and the configuration are Compose
 * state, so the UI recomposes as they change, and handlePurchaseProfile completes the purchase
 * once the profile grants pro access.
 */
package com.telmevik.lagomvpn.billing

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import com.adapty.Adapty
import com.adapty.models.AdaptyPaywall
import com.adapty.models.AdaptyPlacementFetchPolicy
import com.adapty.models.AdaptyProfile
import com.adapty.ui.AdaptyUI
import com.adapty.utils.AdaptyResult
import com.fenvimex.lagomvpn.billing.region.BillingRegionProvider
import com.fenvimex.lagomvpn.domain.BillingViewModel
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import com.telmevik.lagomvpn.varioqub.ExperimentManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import org.koin.compose.koinInject

internal class AdaptyBillingState(
    private val viewModel: BillingViewModel,
    private val billingRegionProvider: BillingRegionProvider,
    private val regionPreferencesStore: RegionPreferencesStore,
    private val coroutineScope: CoroutineScope,
    private val placementId: String,
    private val locale: String,
) {
    /**
     * Starts as LOADING and ends as NATIVE or ADAPTY; because it is Compose state, readers of the
     * getters below recompose when it changes.
     */
    private var presentation by mutableStateOf(BillingPresentation.LOADING)
    private var viewConfiguration by mutableStateOf<AdaptyUI.LocalizedViewConfiguration?>(null)
    /**
     * Incremented for each network load; the timeout and both callbacks compare their captured id
     * so that results from an older load are dropped.
     */
    private var requestId = 0

    /**
     * Reassigned on every recomposition by rememberAdaptyBillingState, so the latest lambda is the
     * one invoked.
     */
    internal var onPurchaseSuccess: () -> Unit = {}

    val shouldShowNativePaywall: Boolean
        get() = presentation == BillingPresentation.NATIVE

    val shouldShowAdaptyPaywall: Boolean
        get() = presentation == BillingPresentation.ADAPTY && viewConfiguration != null

    val paywallViewConfiguration: AdaptyUI.LocalizedViewConfiguration?
        get() = viewConfiguration

    val paywallLocale: String
        get() = locale

    /**
     * Key для ремаунта Adapty paywall. System.identityHashCode меняется при каждом новом конфиге.
     */
    val paywallRenderKey: String?
        get() {
            val configuration = viewConfiguration ?: return null
            return "$placementId:$locale:${System.identityHashCode(configuration)}"
        }

    internal fun connect() {
        coroutineScope.launch {
            // The "manual-call" placement and a disabled experiment never use Adapty.
            if (placementId == "manual-call" || !ExperimentManager.isAdaptyPaywallEnabled()) {
                showNativePaywall()
                return@launch
            }

            // The region comes from the stored preference, then from the provider's current value,
            // then from a suspending refresh; only an explicit true goes native, so an unknown
            // (null) region still tries Adapty.
            val isRu =
                regionPreferencesStore.isRuRegion.value
                    ?: billingRegionProvider.isRuRegion.value
                    ?: billingRegionProvider.refreshIsRuRegion()
            if (isRu == true) {
                showNativePaywall()
                return@launch
            }
            loadPaywallConfiguration()
        }
    }

    fun handlePurchaseProfile(profile: AdaptyProfile) {
        if (!profile.hasActiveProAccess()) return

        // Launched in the view model's scope rather than the composition scope, so leaving the
        // composable does not cancel the purchase completion.
        viewModel.viewModelScope.launch {
            viewModel.completePurchase(null)
            onPurchaseSuccess()
        }
    }

    private fun loadPaywallConfiguration() {
        if (!Adapty.isActivated()) {
            showNativePaywall()
            return
        }

        // A cache hit sets ADAPTY directly and skips the LOADING state, the timeout and the
        // network.
        AdaptyPaywallConfigMemoryCache.get(placementId, locale)?.let { configuration ->
            viewConfiguration = configuration
            presentation = BillingPresentation.ADAPTY
            return
        }

        presentation = BillingPresentation.LOADING
        viewConfiguration = null
        // For example, the first load captures 1; if a later load raises requestId to 2, every
        // pending callback of load 1 sees the mismatch and returns.
        val currentRequestId = ++requestId

        coroutineScope.launch {
            // After 8000 ms this switches to native only if the load is still current and still
            // loading; a later success callback then returns early because presentation is no
            // longer LOADING.
            delay(ADAPTY_PAYWALL_LOAD_TIMEOUT_MS)
            if (requestId == currentRequestId && presentation == BillingPresentation.LOADING) {
                showNativePaywall()
            }
        }

        Adapty.getPaywall(
            placementId = placementId,
            locale = locale,
            fetchPolicy = AdaptyPlacementFetchPolicy.ReloadRevalidatingCacheData,
        ) { paywallResult ->
            if (requestId != currentRequestId || presentation != BillingPresentation.LOADING) return@getPaywall
            when (paywallResult) {
                is AdaptyResult.Success -> {
                    val paywall = paywallResult.value
                    // A paywall without a view configuration cannot be rendered by AdaptyUI, so
                    // the native paywall is shown.
                    if (!paywall.hasViewConfiguration) {
                        showNativePaywall()
                        return@getPaywall
                    }

                    AdaptyUI.getViewConfiguration(paywall) { configurationResult ->
                        if (requestId != currentRequestId || presentation != BillingPresentation.LOADING) return@getViewConfiguration
                        when (configurationResult) {
                            is AdaptyResult.Success -> {
                                val configuration = configurationResult.value
                                // Stored so that a later state with the same placement and locale
                                // takes the cache path above.
                                AdaptyPaywallConfigMemoryCache.put(
                                    placementId = placementId,
                                    locale = locale,
                                    configuration = configuration,
                                )
                                viewConfiguration = configuration
                                presentation = BillingPresentation.ADAPTY
                            }

                            is AdaptyResult.Error -> showNativePaywall()
                        }
                    }
                }

                is AdaptyResult.Error -> showNativePaywall()
            }
        }
    }

    /**
     * Clearing the configuration also sets paywallRenderKey to null and keeps
     * shouldShowAdaptyPaywall false.
     */
    private fun showNativePaywall() {
        viewConfiguration = null
        presentation = BillingPresentation.NATIVE
    }

    private companion object {
        // Таймаут загрузки Adapty paywall; по истечении показывается нативный paywall.
        const val ADAPTY_PAYWALL_LOAD_TIMEOUT_MS = 8_000L
    }
}

private const val ADAPTY_SOFT_TIMEOUT_MILLIS = 8_000L

/**
 * Ids are compared after lowercasing, so levels named "PRO" or "Premium" also count.
 */
private val PRO_ACCESS_LEVEL_IDS = setOf("pro", "premium")

@Composable
internal fun rememberAdaptyBillingState(
    viewModel: BillingViewModel,
    placementId: String,
    onPurchaseSuccess: () -> Unit,
): AdaptyBillingState {
    val context = LocalContext.current
    // Read so that a configuration change recomposes and re-resolves the locale.
    LocalConfiguration.current
    val resolvedLocale = context.resolveAdaptyLocale()
    val coroutineScope = rememberCoroutineScope()
    val provider = koinInject<BillingRegionProvider>()
    val regionPreferencesStore = koinInject<RegionPreferencesStore>()
    // If the view model, placement or resolved locale changes, a new state is built and
    // LaunchedEffect(state) connects it again; a locale change from a configuration update
    // therefore reloads the paywall.
    return remember(viewModel, placementId, resolvedLocale) {
        AdaptyBillingState(
            viewModel,
            provider,
            regionPreferencesStore,
            coroutineScope,
            placementId,
            resolvedLocale,
        )
    }.also { state ->
        state.onPurchaseSuccess = onPurchaseSuccess
        LaunchedEffect(state) {
            state.connect()
        }
    }
}

/**
 * True when at least one access level is active and has an id in PRO_ACCESS_LEVEL_IDS; an empty
 * accessLevels map gives false.
 */
internal fun AdaptyProfile.hasActiveProAccess(): Boolean = accessLevels.values.any { level ->
    level.isActive && level.id.lowercase() in PRO_ACCESS_LEVEL_IDS
}
