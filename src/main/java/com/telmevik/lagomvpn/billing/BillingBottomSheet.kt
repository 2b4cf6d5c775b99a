/*
 * Shows a modal billing sheet that renders one of three things: an Adapty paywall, a native Google
 * billing screen, or a spinner. The choice comes from flags on the state returned by
 * rememberAdaptyBillingState. The region comes from the cached region preference and falls back to
 * the billing region provider. The selected billing option is looked up by index in the view
 * model's state. Two dismiss lambdas share one coroutine scope: a plain one used after purchase
 * and inside paywalls, and one used when the sheet is closed that may first open a one-time offer
 * screen.
 */
package com.telmevik.lagomvpn.billing

import android.content.Context
import android.content.res.Configuration
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavHostController
import com.adapty.ui.AdaptyPaywallScreen
import com.adapty.ui.AdaptyUI
import com.fenvimex.lagomvpn.billing.region.BillingRegionProvider
import com.fenvimex.lagomvpn.data.BillingData
import com.fenvimex.lagomvpn.domain.BillingState
import com.fenvimex.lagomvpn.domain.BillingViewModel
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import com.telmevik.lagomvpn.uikit.custom_widgets.LagomModalBottomSheet
import com.telmevik.lagomvpn.varioqub.ExperimentManager
import java.util.Locale
import kotlinx.coroutines.launch
import org.koin.compose.currentKoinScope
import org.koin.compose.viewmodel.koinViewModel

/**
 * Dependencies are pulled from the current Koin scope and remembered per scope, so recomposition
 * does not fetch them again.
 */
@Composable
fun BillingBottomSheet(
    sheetState: SheetState,
    onDismissRequest: () -> Unit,
    onPrivacyPolicyClicked: () -> Unit,
    onTermsOfUseClicked: () -> Unit = {},
    onRestorePurchase: () -> Unit = {},
    onBackToFree: () -> Unit = {},
    viewModel: BillingViewModel = koinViewModel(),
    error: Boolean = false,
    trialExpiredMode: Boolean = false,
    navHostController: NavHostController,
    isOneDayTrialTariff: Boolean = false,
    placementId: String = "manual-call",
    allowLimitedOfferOnClose: Boolean = true,
    appearType: String = "basic",
) {
    val coroutineScope = rememberCoroutineScope()
    val viewState = viewModel.viewState.collectAsState()
    val koinScope = currentKoinScope()
    val onboardingPrefs = remember(koinScope) { koinScope.get<OnboardingPrefsStore>() }
    val regionPrefs = remember(koinScope) { koinScope.get<RegionPreferencesStore>() }
    val billingRegionProvider = remember(koinScope) { koinScope.get<BillingRegionProvider>() }
    val isRuCached = regionPrefs.isRuRegion.collectAsState()
    val isRuBilling = billingRegionProvider.isRuRegion.collectAsState()
    // The cached preference wins whenever it is non-null, so a cached false with a provider value
    // of true gives false. If both are null, the native branch below treats the region as RU.
    val isRu = isRuCached.value ?: isRuBilling.value
    // getOrNull yields null instead of throwing when the index is outside the list, for example an
    // index of -1 or an empty options list.
    val selectedBillingData = remember(viewState.value.selectedIndex, viewState.value.billingOptions) {
        viewState.value.billingOptions.getOrNull(viewState.value.selectedIndex)
    }

    // Track offerwall presented
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the appearance is reported once each time the sheet enters
        // composition, not on every recomposition.
        viewModel.offerwallAppear(appearType, ExperimentManager.getEverydayPaywallTriggersAbLabel())
    }

    // A failure inside hide is swallowed so that onDismissRequest still runs; remember keeps one
    // lambda instance until its inputs change.
    val dismissSheet: () -> Unit = remember(coroutineScope, sheetState, onDismissRequest) {
        {
            coroutineScope.launch {
                runCatching { sheetState.hide() }
                onDismissRequest()
            }
        }
    }

    val adaptyState = rememberAdaptyBillingState(
        viewModel = viewModel,
        placementId = placementId,
        onPurchaseSuccess = dismissSheet
    )

    // Used for user-initiated closes only. The offer screen opens only when all five conditions
    // hold: closing may show the offer, the sheet is not in trial-expired mode, the native paywall
    // is active, the experiment is on, and no earlier offer time is stored. The navigation is
    // issued before onDismissRequest.
    val dismissWithOfferChecks: () -> Unit = remember(
        coroutineScope,
        sheetState,
        onDismissRequest,
        allowLimitedOfferOnClose,
        trialExpiredMode,
        adaptyState,
        onboardingPrefs,
        navHostController
    ) {
        {
            coroutineScope.launch {
                runCatching { sheetState.hide() }
                if (
                    allowLimitedOfferOnClose &&
                    !trialExpiredMode &&
                    adaptyState.shouldShowNativePaywall &&
                    ExperimentManager.isLimitedNewTariffsOfferEnabled() &&
                    onboardingPrefs.lastLimitedNewTariffsOfferShownTime == null
                ) {
                    // launchSingleTop stops a second offer destination from stacking on top if one
                    // is already showing.
                    navHostController.navigate("one_time_offer_screen") {
                        launchSingleTop = true
                    }
                }
                onDismissRequest()
            }
        }
    }

    LagomModalBottomSheet(
        sheetState = sheetState,
        onDismissRequest = dismissWithOfferChecks,
    ) {
        val paywallViewConfig = adaptyState.paywallViewConfiguration
        val renderKey = adaptyState.paywallRenderKey
        // Adapty needs both a view configuration and a render key. Without them the native flag is
        // tried next, and if neither applies the spinner is shown while loading.
        if (adaptyState.shouldShowAdaptyPaywall && paywallViewConfig != null && renderKey != null) {
            // When the render key changes, the Adapty content is discarded and rebuilt, which also
            // gives it a new ViewModelStoreOwner remembered on that key.
            key(renderKey) {
                AdaptyBillingContent(
                    state = adaptyState,
                    renderKey = renderKey,
                    viewConfiguration = paywallViewConfig,
                    onDismissRequest = dismissSheet,
                    onOpenSupport = onRestorePurchase,
                )
            }
        } else if (adaptyState.shouldShowNativePaywall) {
            val googleState = rememberGoogleBillingState(
                viewModel = viewModel,
                isRuRegion = isRu ?: true,
                selectedBillingOption = selectedBillingData,
                onPurchaseSuccess = dismissSheet
            )

            BillingContent(
                state = viewState.value,
                viewModel = viewModel,
                error = error,
                trialExpiredMode = trialExpiredMode,
                isOneDayTrialTariff = isOneDayTrialTariff,
                whitelistAutoMode = placementId == "whitelist_auto_access_offerwall_button_tap",
                sheetState = sheetState,
                onDismissRequest = dismissSheet,
                onClose = dismissWithOfferChecks,
                onBackToFree = onBackToFree,
                navHostController = navHostController,
                onPrivacyPolicyClicked = onPrivacyPolicyClicked,
                onTermsOfUseClicked = onTermsOfUseClicked,
                onRestorePurchase = onRestorePurchase,
                coroutineScope = coroutineScope,
                googleBillingState = googleState
            )
        } else {
            Box(modifier = Modifier
                .fillMaxSize()
                .wrapContentSize()) {
                CircularProgressIndicator()
            }
        }
    }

}

@Composable
private fun AdaptyBillingContent(
    state: AdaptyBillingState,
    renderKey: String,
    viewConfiguration: AdaptyUI.LocalizedViewConfiguration,
    onDismissRequest: () -> Unit,
    onOpenSupport: () -> Unit,
) {
    // Runs after each successful recomposition, so the shared bridge always holds the newest
    // lambdas for this sheet.
    SideEffect {
        AdaptyListenerBridge.onClose = onDismissRequest
        AdaptyListenerBridge.onPurchaseProfile = { profile ->
            state.handlePurchaseProfile(profile)
        }
        AdaptyListenerBridge.onOpenSupport = onOpenSupport
    }
    // Keyed on Unit, so the bridge callbacks are cleared only when this content leaves
    // composition. After that, events from the bridge no longer reach a closed sheet.
    DisposableEffect(Unit) {
        onDispose {
            AdaptyListenerBridge.onClose = null
            AdaptyListenerBridge.onPurchaseProfile = null
            AdaptyListenerBridge.onOpenSupport = null
        }
    }

    // Each render key gets its own ViewModelStore, so view models created by the paywall are not
    // shared with the host screen or with earlier renders.
    val viewModelStoreOwner = remember(renderKey) {
        object : ViewModelStoreOwner {
            override val viewModelStore = ViewModelStore()
        }
    }
    DisposableEffect(viewModelStoreOwner) {
        onDispose {
            // Clearing the store on dispose lets the paywall's view models be cleared together
            // with the composable that owns them.
            viewModelStoreOwner.viewModelStore.clear()
        }
    }

    val context = LocalContext.current
    // Rebuilt only when the context or the paywall locale changes; a locale such as "ru" produces
    // a context whose resources resolve in Russian.
    val localizedContext = remember(context, state.paywallLocale) {
        withAdaptyLocale(context, state.paywallLocale)
    }
    // The configuration is copied from the localized context so that composables reading
    // LocalConfiguration see the same locale as those reading LocalContext.
    val configurationWithActivity = remember(localizedContext) {
        Configuration(localizedContext.resources.configuration)
    }
    CompositionLocalProvider(
        LocalViewModelStoreOwner provides viewModelStoreOwner,
        LocalContext provides localizedContext,
        LocalConfiguration provides configurationWithActivity,
    ) {
        AdaptyPaywallScreen(
            viewConfiguration,
            null,
            AdaptyListenerBridge.listener,
        )
    }
}

/**
 * Copies the current configuration and sets the locale parsed as a BCP 47 tag. It then passes both
 * the original context and the derived configuration context to
 * ActivityPreservingLocalizedContext.
 */
private fun withAdaptyLocale(context: Context, locale: String): Context {
    val baseConfiguration = context.resources.configuration
    val configuration = Configuration(baseConfiguration).apply {
        setLocale(Locale.forLanguageTag(locale))
    }
    return ActivityPreservingLocalizedContext(
        base = context,
        localized = context.createConfigurationContext(configuration)
    )
}

private const val ADAPTY_ACTION_OPEN_SUPPORT = "Restore"
