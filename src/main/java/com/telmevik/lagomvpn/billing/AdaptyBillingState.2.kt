package com.telmevik.lagomvpn.billing

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import com.adapty.models.AdaptyProfile
import com.fenvimex.lagomvpn.billing.region.BillingRegionProvider
import com.fenvimex.lagomvpn.domain.BillingViewModel
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import org.koin.compose.koinInject

private const val ADAPTY_SOFT_TIMEOUT_MILLIS = 8_000L

private val PRO_ACCESS_LEVEL_IDS = setOf("pro", "premium")

@Composable
fun rememberAdaptyBillingState(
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
    // The state is rebuilt only when viewModel, placementId or the resolved locale changes.
    // Provider, store and scope are not keys, so new instances of them keep the old state.
    // onPurchaseSuccess is reassigned on every recomposition, so the latest callback is used
    // without rebuilding.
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
        // Keyed on the state, so connect runs once per state instance and again whenever remember
        // rebuilds it.
        LaunchedEffect(state) {
            state.connect()
        }
    }
}

/**
 * Case-insensitive, so "Pro" or "PREMIUM" match. Inactive levels never count, and an empty map
 * gives false.
 */
internal fun AdaptyProfile.hasActiveProAccess(): Boolean = accessLevels.values.any { level ->
    level.isActive && level.id.lowercase() in PRO_ACCESS_LEVEL_IDS
}
