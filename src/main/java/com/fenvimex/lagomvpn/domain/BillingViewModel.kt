/*
 * Drives the paywall. It builds the tariff list from experiment flags and tracks the selected
 * entry in BillingState. On a continue tap it picks a payment provider and then hands navigation
 * back to the caller through callbacks. Provider lookup runs in viewModelScope and reports
 * progress and errors only through isLoading and errorMessage. Callers run the suspend functions
 * for store verification, revenue reporting and purchase completion themselves. Most of the other
 * public methods pass paywall events on to the metrics use case.
 */
package com.fenvimex.lagomvpn.domain

import androidx.lifecycle.viewModelScope
import com.fenvimex.lagomvpn.billing.TariffConstants
import com.fenvimex.lagomvpn.billing.domain.usecases.SwitchToFreeTariffUseCase
import com.fenvimex.lagomvpn.billing.region.BillingRegionProvider
import com.fenvimex.lagomvpn.data.BillingData
import com.telmevik.lagomvpn.analytics.domain.model.PurchaseRevenue
import com.telmevik.lagomvpn.analytics.domain.usecases.MainMetricsUseCase
import com.telmevik.lagomvpn.data.prefs.PaymentStore
import com.telmevik.lagomvpn.data.prefs.UserPreferencesStore
import com.telmevik.lagomvpn.mvvm.BaseViewModel
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import com.telmevik.lagomvpn.util.network.CallResult
import com.telmevik.lagomvpn.util.network.CookieExtractor
import com.telmevik.lagomvpn.varioqub.ExperimentManager
import com.telmevik.resources.R
import feature.payment.data.PaymentRepository
import feature.payment.data.model.GoogleBillingVerifyResponse
import feature.payment.data.model.Provider
import feature.payment.domain.usecases.VerifyGoogleBillingPurchaseUseCase
import features.eventbus.ProAccessEventBus
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Evaluated when the view model is constructed, so experiment flags are read once at that point,
 * and later flag changes do not rebuild the list.
 */
internal fun billingInitialState(): BillingState {

    // The tariff set supplies the store ids for the month, three-month and year options, while
    // their prices come from fixed string resources.
    val tariffSet = TariffConstants.getCurrentPaywallTariffSet()

    val prices = PaywallPriceRes(
        weekly = getWeeklyPriceRes(),

        oneMonthMonthly = R.string.paywall_1_month_per_month_price_increase_40,
        oneMonthFull = R.string.paywall_1_month_full_price_increase_40,

        threeMonthsMonthly = R.string.paywall_3_month_per_month_price_increase_40,
        threeMonthsTotal = R.string.paywall_3_month_full_price_increase_40,

        yearMonthly = R.string.paywall_12_month_per_month_price_increase_40,
        yearTotal = R.string.paywall_12_month_full_price_increase_40
    )

    // listOfNotNull drops the weekly entry when its experiment is off, which shifts indices: with
    // weekly on, index 0 is weekly and the one-month option is 1, and with it off the one-month
    // option is 0. The default selectedIndex of 0 therefore selects whichever option comes first.
    val options = listOfNotNull(
        createWeeklyBillingOption(prices),

        BillingData(
            id = tariffSet.oneMonth,
            name = "PRO_ONE_MONTH",
            periodTitle = R.string.month_1_title,
            costPerMonth = prices.oneMonthMonthly,
            costNow = prices.oneMonthFull
        ),

        BillingData(
            id = tariffSet.threeMonths,
            name = "PRO_THREE_MONTHS",
            periodTitle = R.string.month_3_title,
            costPerMonth = prices.threeMonthsMonthly,
            costNow = prices.threeMonthsTotal
        ),

        BillingData(
            id = tariffSet.oneYear,
            name = "PRO_YEAR",
            periodTitle = R.string.month_12_title,
            costPerMonth = prices.yearMonthly,
            costNow = prices.yearTotal
        )
    )

    return BillingState(
        billingOptions = options
    )
}

private fun createWeeklyBillingOption(prices: PaywallPriceRes): BillingData? {
    // Returning null lets the caller leave the weekly option out entirely.
    if (!ExperimentManager.isWeeklyTariffEnabled()) return null

    // The second id is used only when the 99 flag is off and the 149 flag is on; every other case
    // gets the first id.
    val weeklyId = if (ExperimentManager.isWeeklyTariff99Rub()) {
        "7fd2afb4-0f09-4c97-9c46-6dde27e4ceba"
    } else if (ExperimentManager.isWeeklyTariff149Rub()) {
        "4ef063d2-a7ba-4e13-9738-0883801375d8"
    } else {
        "7fd2afb4-0f09-4c97-9c46-6dde27e4ceba"
    }

    // costNow stays null because the weekly option shows only its per-week price resource.
    return BillingData(
        id = weeklyId,
        name = "PRO_WEEKLY",
        periodTitle = R.string.week_1_title,
        costPerMonth = prices.weekly,
        costNow = null
    )
}

/**
 * Picks the 149 per-week string for that cohort and the 99 one for all others; it runs even when
 * the weekly option is left out, and the value then goes unused.
 */
private fun getWeeklyPriceRes(): Int {
    return when {
        ExperimentManager.isWeeklyTariff149Rub() ->
            R.string.paywall_weekly_149_per_week_price
        else ->
            R.string.paywall_weekly_99_per_week_price
    }
}

/**
 * Takes its starting state from billingInitialState(), and reads and changes it through the base
 * class's currentViewState and updateState.
 */
class BillingViewModel(
    private val switchToFreeTariffUseCase: SwitchToFreeTariffUseCase,
    private val paymentRepository: PaymentRepository,
    private val verifyGoogleBillingPurchaseUseCase: VerifyGoogleBillingPurchaseUseCase,
    private val paymentStore: PaymentStore,
    private val proAccessEventBus: ProAccessEventBus,
    private val loadConfigsUseCase: LoadConfigsUseCase,
    private val mainMetricsUseCase: MainMetricsUseCase,
    private val cookieExtractor: CookieExtractor,
    private val billingRegionProvider: BillingRegionProvider,
    private val userPreferencesStore: UserPreferencesStore
) : BaseViewModel<BillingState>(billingInitialState()) {

    fun isAuthenticated(): Boolean {
        // True when an access token is present or the user has ever authenticated, so someone who
        // signed in before counts even without a current token.
        return cookieExtractor.hasAccessToken() || cookieExtractor.wasEverAuthenticated()
    }

    fun onContinueClicked(
        onNavigateToPayment: (String, Provider) -> Unit,
        onNavigateToLogin: () -> Unit,
        isUserLoggedIn: Boolean,
        location: String = "offerwall"
    ) {
        // An out-of-range selectedIndex, for example after selectIndex(9) on a four-item list,
        // makes the tap a silent no-op.
        val selectedOption = currentViewState.billingOptions
            .getOrNull(currentViewState.selectedIndex) ?: return
        val selectedId = selectedOption.id
        val tariffName = selectedOption.name

        // Only users in the login-from-tariff cohort who are not logged in are sent to login;
        // everyone else goes on to the provider lookup.
        if (ExperimentManager.isLoginFromTariffCohort() && !isUserLoggedIn) {
            onNavigateToLogin()
            return
        }

        // The callback runs only after a provider is found, so the tap is logged with the real
        // provider type and navigation gets both the tariff id and the provider. On failure
        // nothing is logged and errorMessage is set instead.
        loadProvider(tariffName = tariffName) { provider ->
            purchaseButtonTap(tariffName, provider.providerType, location)
            onNavigateToPayment(selectedId, provider)
        }
    }

    /**
     * Uses the same login gate as onContinueClicked, but reads no tariff from state and logs no
     * tap. Because no tariff name is passed, the year-specific provider rule never applies here.
     */
    fun onContinueClickedOneTimeOffer(
        onNavigateToPayment: (Provider) -> Unit,
        onNavigateToLogin: () -> Unit,
        isUserLoggedIn: Boolean
    ) {
        if (ExperimentManager.isLoginFromTariffCohort() && !isUserLoggedIn) {
            onNavigateToLogin()
            return
        }

        loadProvider { provider ->
            onNavigateToPayment(provider)
        }
    }

    fun startTariffPayment(
        tariffId: String,
        onNavigateToPayment: (String) -> Unit,
        onNavigateToLogin: () -> Unit
    ) {
        // A blank tariff id stops here, before any login gate or provider lookup.
        if (tariffId.isBlank()) {
            return
        }
        // Runs the one-time-offer flow with isAuthenticated() as the login state and passes only
        // the provider type string on to the caller.
        onContinueClickedOneTimeOffer(
            onNavigateToPayment = { provider -> provider?.providerType?.let(onNavigateToPayment) },
            onNavigateToLogin = onNavigateToLogin,
            isUserLoggedIn = isAuthenticated()
        )
    }

    suspend fun verifyGoogleBillingPurchase(
        basePlanId: String,
        purchaseToken: String
    ): CallResult<GoogleBillingVerifyResponse> {
        // Returns the use case's CallResult unchanged and does not touch view state.
        return verifyGoogleBillingPurchaseUseCase(basePlanId, purchaseToken)
    }

    suspend fun reportPurchaseSuccess(
        tariffName: String,
        store: String,
        purchaseToken: String,
        revenue: PurchaseRevenue?
    ) {
        mainMetricsUseCase.purchaseSuccess(tariffName, store, purchaseToken, revenue)
    }

    /**
     * Notifies pro-access listeners, sets the paid flag, stores the invoice id, clears the
     * remembered server name, and finally reloads configs while waiting for pro access, in that
     * order.
     */
    suspend fun completePurchase(invoiceId: String?) {
        proAccessEventBus.trigger()
        paymentStore.markAsPaid()
        // A null or blank id is skipped, so this call does not overwrite any previously saved
        // invoice id.
        invoiceId?.takeIf { it.isNotBlank() }?.let { paymentStore.saveLastInvoiceId(it) }
        userPreferencesStore.clearLastSelectedServerName()
        loadConfigsUseCase.invalidate(waitForPro = true)
    }

    /**
     * Returns the launched Job, which the callers here ignore. Loading is cleared before the
     * callback runs, so navigation starts with isLoading false.
     */
    private fun loadProvider(
        tariffName: String? = null,
        onProviderReady: (Provider) -> Unit
    ): Job = viewModelScope.launch {
        // Clearing errorMessage first removes a stale error from an earlier tap while the new
        // lookup runs.
        updateState { it.copy(isLoading = true, errorMessage = "") }
        // runCatching turns a failure rethrown by getOrThrow into the failure branch, so the
        // exception does not escape the coroutine.
        runCatching { getActiveProvider(tariffName) }
            .onSuccess { provider ->
                updateState { it.copy(isLoading = false) }
                if (provider != null) {
                    onProviderReady(provider)
                } else {
                    // A successful request with no usable provider ends here with a fixed message
                    // instead of a navigation.
                    updateState { it.copy(errorMessage = NO_PROVIDER_ERROR) }
                }
            }
            .onFailure { error ->
                updateState {
                    // Shows the exception message when it has one, and otherwise the fixed
                    // load-error text.
                    it.copy(
                        isLoading = false,
                        errorMessage = error.message ?: PROVIDERS_LOAD_ERROR
                    )
                }
            }
    }

    fun onContinueClickedTv(
        onNavigateToPayment: (String) -> Unit
    ) {
        // Uses the same range check as onContinueClicked but skips the login gate and provider
        // lookup, logging the tap with the fixed tv_payment provider name before it navigates with
        // the tariff id.
        val tariff = currentViewState.billingOptions.getOrNull(currentViewState.selectedIndex) ?: return
        val tariffId = tariff.id
        purchaseButtonTap(tariff.name, PURCHASE_PROVIDER_TV)
        onNavigateToPayment(tariffId)
    }

    fun selectIndex(index: Int) {
        // There is no bounds check here; the continue handlers tolerate an out-of-range index
        // later because they use getOrNull.
        updateState { it.copy(selectedIndex = index) }
    }

    fun selectTariff(tariffId: String) {
        // Matches by store id. An unknown id leaves the selection unchanged, and when ids are
        // duplicated the first match wins.
        val index = currentViewState.billingOptions.indexOfFirst { it.id == tariffId }
        if (index >= 0) {
            selectIndex(index)
        }
    }

    fun offerwallAppear(
        type: String = "basic",
        ab: String? = null
    ) {
        // The trial period and trial price are sent as fixed values on every appearance.
        mainMetricsUseCase.offerwallAppear(
            type = type,
            trialPeriod = "3d",
            trialPrice = "10r",
            ab = ab
        )
    }

    fun offerwallTariffButtonTap(tariff: String) {
        mainMetricsUseCase.offerwallTarifButtonTap(tariff, "offerwall")
    }

    fun purchaseButtonTap(
        tariff: String,
        provider: String = PURCHASE_PROVIDER_UNKNOWN,
        location: String = "offerwall"
    ) {
        mainMetricsUseCase.purchaseButtonTap(
            tariff = tariff,
            location = location,
            provider = provider
        )
    }

    fun limitedOfferwallAppear(variant: String) {
        mainMetricsUseCase.limitedOfferwallAppear(variant)
    }

    fun limitedOfferwallPurchaseButtonTap() {
        mainMetricsUseCase.limitedOfferwallPurchaseButtonTap()
    }

    fun limitedOfferwallClosed() {
        mainMetricsUseCase.limitedOfferwallClosed()
    }

    fun offerwallClosed() {
        mainMetricsUseCase.offerwallClosed()
    }

    /**
     * Returns the use case's Result as is, leaving failure handling to the caller.
     */
    suspend fun backToFreeTariff(location: String): Result<Unit> = switchToFreeTariffUseCase(location)

    // Picks the year-tariff provider first, then the acquiring provider for the RU region, then any active one.
    private suspend fun getActiveProvider(tariffName: String? = null): Provider? {
        // getOrThrow rethrows a failed request, which loadProvider reports through errorMessage.
        // The list is filtered on isActive again even though only active providers were requested.
        val providers = paymentRepository
            .getProviders(providerPlatform = "ANDROID_APP", isActive = true)
            .getOrThrow()
            .providers
            .filter { it.isActive }

        // Example: for PRO_YEAR with the flag on and yearPaymentProviderType set, a matching
        // provider is returned at once. If the type is null or nothing matches, the lookup falls
        // through to the region rule.
        if (tariffName == TARIFF_NAME_YEAR && ExperimentManager.isYearWataPaymentEnabled()) {
            val yearProviderType = ExperimentManager.yearPaymentProviderType
            if (yearProviderType != null) {
                providers.firstOrNull { it.providerType.equals(yearProviderType, ignoreCase = true) }
                    ?.let { return it }
            }
        }

        val remoteConfigProviderType = ExperimentManager.acquiringProviderType
        // Uses the cached region value and refreshes it only when that value is null.
        val isRuRegion = billingRegionProvider.isRuRegion.value ?: billingRegionProvider.refreshIsRuRegion()
        // A region value of null or false skips the remote-config provider.
        if (remoteConfigProviderType != null && isRuRegion == true) {
            providers
                .firstOrNull { it.providerType.equals(remoteConfigProviderType, ignoreCase = true) }
                ?.let { return it }
        }

        // Falls back to the first active provider in repository order, or to null when the list is
        // empty.
        return providers.firstOrNull()
    }

    /**
     * The two error texts are the user-facing values written to errorMessage, and the provider
     * names go to purchase-tap analytics. TARIFF_NAME_YEAR must match the year option's name in
     * billingInitialState.
     */
    companion object {
        private const val NO_PROVIDER_ERROR = "Нет доступного способа оплаты"
        private const val PROVIDERS_LOAD_ERROR = "Ошибка загрузки провайдеров"
        private const val PURCHASE_PROVIDER_UNKNOWN = "unknown"
        private const val PURCHASE_PROVIDER_TV = "tv_payment"
        private const val TARIFF_NAME_YEAR = "PRO_YEAR"
    }
}
