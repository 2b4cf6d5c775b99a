/*
 * Acts as the main screen's view model, holding a single MainState and sharing its update, read
 * and event-emit functions with several presenters as lambdas. Most public methods just forward UI
 * actions to those presenters. Three flows tie them together: auth changes from the event bus,
 * each config load passing through onServersLoaded, and the whitelist timer backed by stored
 * preferences. Initializers and the init block run in declaration order, so each presenter is
 * built before any presenter that is handed it, and all of them exist before init starts them.
 */
package com.telmevik.lagomvpn.main

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.viewModelScope
import com.fenvimex.lagomvpn.billing.TariffConstants
import com.telmevik.lagomvpn.analytics.domain.usecases.MainMetricsUseCase
import com.telmevik.lagomvpn.data.prefs.UserPreferencesStore
import com.telmevik.lagomvpn.main.domain.usecases.ActualityAppVersionProvider
import com.telmevik.lagomvpn.main.domain.usecases.DialogManagerUseCase
import com.telmevik.lagomvpn.main.domain.usecases.VpnConnectionUseCase
import com.telmevik.lagomvpn.main.model.AuthSteps
import com.telmevik.lagomvpn.models.Environment
import com.telmevik.lagomvpn.mvvm.BaseViewModel
import com.telmevik.lagomvpn.subscription.domain.LoadConfigsResult
import com.telmevik.lagomvpn.util.device_id.DeviceIdProvider
import com.telmevik.lagomvpn.util.network.CookieExtractor
import com.telmevik.lagomvpn.vpn_gate.model.Server
import com.telmevik.resources.R
import features.eventbus.AuthEventBus
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

/**
 * The factory parameters are used only by the presenter initializers below; the first state comes
 * from mainInitialState built from the VPN use case and stored preferences.
 */
class MainViewModel(
    vpnConnectionUseCase: VpnConnectionUseCase,
    private val actualityAppVersionProvider: ActualityAppVersionProvider,
    private val userPreferencesStore: UserPreferencesStore,
    dialogManagerUseCase: DialogManagerUseCase,
    private val cookieExtractor: CookieExtractor,
    private val environment: Environment,
    private val deviceIdProvider: DeviceIdProvider,
    internal val mainMetricsUseCase: MainMetricsUseCase,
    private val eventBus: AuthEventBus,
    ratingPresenterFactory: RatingPresenterFactory,
    promoPresenterFactory: PromoPresenterFactory,
    dialogPresenterFactory: DialogPresenterFactory,
    alertsPresenterFactory: SubscriptionAlertsPresenterFactory,
    connectionPresenterFactory: ConnectionPresenterFactory,
    serversPresenterFactory: ServersPresenterFactory,
    regionPresenterFactory: RegionPresenterFactory,
) : BaseViewModel<MainState>(
    mainInitialState(vpnConnectionUseCase, userPreferencesStore)
) {
    /**
     * No replay or buffer is configured, so emit suspends until every current collector takes the
     * event, and an event emitted while nothing collects is dropped rather than kept for a later
     * collector.
     */
    private val _events = MutableSharedFlow<MainEvent>()
    val events = _events.asSharedFlow()

    val currentDialogState = dialogManagerUseCase.currentDialogState

    /**
     * Stays true from requestPaywallAfterOnboarding until onPaywallAfterOnboardingHandled; as a
     * StateFlow it conflates, so several requests before handling show up as one true value.
     */
    private val _shouldShowPaywallAfterOnboarding = MutableStateFlow(false)
    val shouldShowPaywallAfterOnboarding = _shouldShowPaywallAfterOnboarding.asStateFlow()

    /**
     * Every lambda passed here reads currentViewState or the dialog state when the presenter calls
     * it, not when it is built, so presenters always see the latest state.
     */
    private val ratingPresenter: RatingPresenter = ratingPresenterFactory.create(
        scope = viewModelScope,
        currentDialogState = { currentDialogState.value },
        currentState = { currentViewState },
        updateState = { f -> updateState { f(it) } }
    )

    /**
     * Exposed directly from the rating presenter, so the UI collects the presenter's own stream.
     */
    val launchInAppReviewEvent = ratingPresenter.launchInAppReviewEvent

    internal val promoPresenter: PromoPresenter = promoPresenterFactory.create(
        currentState = { currentViewState },
        updateState = { f -> updateState { f(it) } },
    )

    /**
     * Built before alertsPresenter because that presenter takes it as a dependency; moving this
     * below would break the declaration-order initialization.
     */
    private val dialogPresenter: DialogPresenter = dialogPresenterFactory.create(
        scope = viewModelScope,
        emitEvent = { event -> _events.emit(event) },
        currentState = { currentViewState },
    )

    internal val alertsPresenter: SubscriptionAlertsPresenter = alertsPresenterFactory.create(
        scope = viewModelScope,
        dialogPresenter = dialogPresenter,
        currentState = { currentViewState },
        updateState = { f -> updateState { f(it) } },
    )

    /**
     * Receives ratingPresenter, so it must stay declared after it; convertError defers to
     * errorConverter only when a result needs converting.
     */
    private val connectionPresenter: ConnectionPresenter = connectionPresenterFactory.create(
        scope = viewModelScope,
        ratingPresenter = ratingPresenter,
        convertError = { result -> errorConverter.convert(result) },
        emitEvent = { event -> _events.emit(event) },
        currentState = { currentViewState },
        updateState = { f -> updateState { f(it) } },
    )

    /**
     * isAuthenticated is passed as a lambda, so the presenter re-checks the cookies on each call
     * instead of keeping a value from construction time.
     */
    internal val serversPresenter: ServersPresenter = serversPresenterFactory.create(
        scope = viewModelScope,
        promoPresenter = promoPresenter,
        isAuthenticated = { isAuthenticated },
        emitEvent = { event -> _events.emit(event) },
        currentState = { currentViewState },
        updateState = { f -> updateState { f(it) } },
    )

    private val regionPresenter: RegionPresenter = regionPresenterFactory.create(
        scope = viewModelScope,
        updateState = { f -> updateState { f(it) } },
    )

    /**
     * True when either check passes, so a user who was authenticated once still counts as
     * authenticated even without a current access token.
     */
    val isAuthenticated: Boolean
        get() {
            val hasAccessToken = cookieExtractor.hasAccessToken()
            val wasEverAuthenticated = cookieExtractor.wasEverAuthenticated()
            return hasAccessToken || wasEverAuthenticated
        }

    companion object {
        private const val TAG = "MainViewModel"
        /**
         * 5 * 60_000 = 300,000 ms, the length of the whitelist "configuring" phase.
         */
        private const val WHITELIST_CONFIGURING_MS = 5 * 60_000L

        /**
         * Lives in the companion, so one flag is shared by every instance in the process; it makes
         * the authorization metric fire once per login and is cleared on logout.
         */
        internal val authorizationSucceedLogged = AtomicBoolean(false)
    }

    /**
     * Must stay declared above init: restoreWhitelistConfiguringTimer may assign it during init,
     * and an initializer placed after init would reset it to null.
     */
    private var whitelistConfiguringJob: Job? = null

    val vpnPermissionRequest
        get() = connectionPresenter.vpnPermissionRequest

    /**
     * Gives "paid" only when isPro is exactly true; a missing subscription or tariff gives "free".
     * Used as the metrics label.
     */
    val sub: String
        get() = if (currentViewState.subscriptionInfo?.tariff?.isPro == true) "paid" else "free"

    /**
     * Connection observation starts before auth observation, and both start before servers, so
     * config results reach presenters that are already running.
     */
    init {
        connectionPresenter.start()
        observeAuthState()
        alertsPresenter.start()
        serversPresenter.start { result -> onServersLoaded(result) }
        regionPresenter.start()
        restoreWhitelistConfiguringTimer()

        // supervisorScope keeps a failure in one child from cancelling the other;
        // primeIsProFromCache runs to completion before either child is launched.
        viewModelScope.launch(Dispatchers.IO) {
            supervisorScope {
                serversPresenter.primeIsProFromCache()
                launch { promoPresenter.loadAll() }
                launch {
                    // runCatching also catches cancellation, so it is rethrown to let the scope
                    // cancel normally; other failures are only logged.
                    runCatching { checkAppVersion() }.onFailure { e ->
                        if (e is CancellationException) throw e
                        Log.e(TAG, "Check version failed", e)
                    }
                }
            }
        }
    }

    /**
     * isFirstEmission is captured by the collector and is false after any first value, so isFirst
     * is true only if the very first emission is authenticated; false followed by true gives
     * isFirst = false.
     */
    private fun observeAuthState() {
        var isFirstEmission = true
        eventBus.isAuthenticated
            .onEach { authenticated ->
                val isFirst = isFirstEmission && authenticated
                isFirstEmission = false
                if (authenticated) {
                    // compareAndSet lets only the first authenticated emission since the last
                    // logout log the metric; a failure in logging is caught so the login steps
                    // below still run.
                    if (authorizationSucceedLogged.compareAndSet(false, true)) {
                        runCatching { mainMetricsUseCase.logAuthorizationSucceed() }
                            .onFailure { e -> Log.e(TAG, "Log auth failed", e) }
                    }
                    alertsPresenter.onLogin(isFirst)
                    // Loading is shown only when no configs are cached, so a returning user keeps
                    // the cached list visible while configs refresh.
                    updateState {
                        copy(
                            isLoading = !currentViewState.hasCachedConfigs(),
                            isRefreshConfigsPending = false,
                            isAuth = true,
                        )
                    }
                    serversPresenter.onLogin(isFirst)
                } else {
                    // The servers presenter is told first, then the shared flag and alerts are
                    // reset, and finally the state drops servers, selection and subscription and
                    // returns to loading.
                    serversPresenter.onLogout()
                    authorizationSucceedLogged.set(false)
                    alertsPresenter.onLogout()
                    updateState {
                        copy(
                            servers = emptyList(),
                            selectedServer = null,
                            subscriptionInfo = null,
                            isLoading = true,
                            isRefreshConfigsPending = false,
                        )
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Together with onPaywallAfterOnboardingHandled, this forms a one-shot request that the UI
     * must clear after showing the paywall.
     */
    fun requestPaywallAfterOnboarding() {
        _shouldShowPaywallAfterOnboarding.value = true
    }

    fun onPaywallAfterOnboardingHandled() {
        _shouldShowPaywallAfterOnboarding.value = false
    }

    /**
     * Runs for each result from serversPresenter.start. The configs are applied to state first,
     * and every later step runs only after the previous one returns, in this fixed order.
     */
    private suspend fun onServersLoaded(result: LoadConfigsResult) {
        serversPresenter.applyConfigsToState(result)
        serversPresenter.maybeEmitReloadSnackbar()
        serversPresenter.maybeMeasurePing(result)
        connectionPresenter.maybeAutoConnectAfterReconnect(result)
        alertsPresenter.onConfigsLoaded(result)
        connectionPresenter.syncExpirySwitch(result)
    }

    /**
     * The payment renewal, grace period and payment callbacks below only forward to
     * alertsPresenter, which owns all alert state.
     */
    fun onPaymentRenewalRemindLater() {
        alertsPresenter.onPaymentRenewalRemindLater()
    }

    fun onPaymentRenewalDetailsClicked() {
        alertsPresenter.onPaymentRenewalDetailsClicked()
    }

    fun onPaymentRenewalSuccessDismissed() {
        alertsPresenter.onPaymentRenewalSuccessDismissed()
    }

    fun onPaymentRenewalPaymentStarted() {
        alertsPresenter.onPaymentRenewalPaymentStarted()
    }

    /** see [SubscriptionAlertsPresenter.onPaymentRenewalSucceeded]. */
    fun onPaymentRenewalSucceeded() {
        alertsPresenter.onPaymentRenewalSucceeded()
    }

    fun onGracePeriodPayStarted() {
        alertsPresenter.onGracePeriodPayStarted()
    }

    fun onGracePeriodRemindLater() {
        alertsPresenter.onGracePeriodRemindLater()
    }

    fun onGracePeriodSuccessDismissed() {
        alertsPresenter.onGracePeriodSuccessDismissed()
    }

    fun onExpiredGracePeriodPayStarted() {
        alertsPresenter.onExpiredGracePeriodPayStarted()
    }

    fun onExpiredGracePeriodFreeSelected() {
        alertsPresenter.onExpiredGracePeriodFreeSelected()
    }

    fun onExpiredGracePeriodSuccessDismissed() {
        alertsPresenter.onExpiredGracePeriodSuccessDismissed()
    }

    /** see [SubscriptionAlertsPresenter.onPaymentSucceeded]. */
    fun onPaymentSucceeded() {
        alertsPresenter.onPaymentSucceeded()
    }

    /**
     * The version and install link are fetched one after the other; if either call throws, state
     * is left unchanged and the failure is handled in init.
     */
    private suspend fun checkAppVersion() {
        val actualVersion = actualityAppVersionProvider.getActualityAppVersion()
        val installLink = actualityAppVersionProvider.getInstallLink()
        updateState { updateInstallLink(installLink).copy(appVersionVariant = actualVersion) }
    }

    /**
     * Clears the error flag in state, while hideError below sends an event instead.
     */
    fun clearError() = updateState { copy(showError = false) }

    fun reloadConfigsAfterFreeTariff() = serversPresenter.reloadConfigsAfterFreeTariff()

    fun reloadConfigsFromMainError() = serversPresenter.reloadConfigsFromMainError()

    fun refreshConfigs() = serversPresenter.refreshConfigs()

    fun toggleClicked() = connectionPresenter.toggleClicked()

    /**
     * A null installLink falls back to a fixed release page. NEW_TASK lets a non-Activity context
     * start the viewer, and with no app able to open the link nothing happens.
     */
    fun installLatestVersion(context: Context) {
        val actualVersion = currentViewState.installLink
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(actualVersion ?: "https://github.com/Lagom-VPN/lagomvpn-app/releases"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
        }
    }

    /**
     * State updates before the preference write; the permission is requested only when the feature
     * is switched on.
     */
    fun toggleAutoConnect(context: Context, isChecked: Boolean) = viewModelScope.launch {
        updateState { toggleAutoConnect(isChecked) }
        userPreferencesStore.setAutoConnectEnabled(isChecked)

        if (isChecked) requestVpnPermission(context)
    }

    /**
     * The activation time is saved so restoreWhitelistConfiguringTimer can work out the remaining
     * phase after the process restarts.
     */
    fun enableWhitelistAutoAccess() = viewModelScope.launch {
        val now = System.currentTimeMillis()
        userPreferencesStore.setWhitelistAutoEnabled(true, now)
        updateState { setWhitelistState(enabled = true, configuring = true) }
        scheduleWhitelistConfiguring(WHITELIST_CONFIGURING_MS)
    }

    /**
     * The pending timer is cancelled first, so it cannot mark configuring done after the feature
     * is disabled; 0 is stored as the activation time.
     */
    fun disableWhitelistAutoAccess() = viewModelScope.launch {
        whitelistConfiguringJob?.cancel()
        userPreferencesStore.setWhitelistAutoEnabled(false, 0L)
        updateState { setWhitelistState(enabled = false, configuring = false) }
    }

    fun markWhitelistExplainerDontShowAgain() = viewModelScope.launch {
        userPreferencesStore.markWhitelistExplainerDontShowAgain()
        updateState { copy(whitelistExplainerDontShowAgain = true) }
    }

    /**
     * Any earlier timer is cancelled so only one runs. A remaining time of zero or less skips the
     * delay. When the timer fires, configuring ends only if whitelistAutoEnabled is still set, and
     * the state is otherwise left as it is.
     */
    private fun scheduleWhitelistConfiguring(remainingMs: Long) {
        whitelistConfiguringJob?.cancel()
        whitelistConfiguringJob = viewModelScope.launch {
            if (remainingMs > 0L) delay(remainingMs)
            updateState {
                if (whitelistAutoEnabled) setWhitelistState(enabled = true, configuring = false) else this
            }
        }
    }

    /**
     * Example: activated 120,000 ms ago gives remaining = 300,000 − 120,000 = 180,000, so
     * configuring stays shown for three more minutes; at 300,000 ms or more it goes straight to
     * configured.
     */
    private fun restoreWhitelistConfiguringTimer() {
        if (!userPreferencesStore.whitelistAutoEnabled) return
        val activatedAt = userPreferencesStore.whitelistActivatedAtMillis
        val elapsed = System.currentTimeMillis() - activatedAt
        val remaining = WHITELIST_CONFIGURING_MS - elapsed
        if (remaining > 0L) {
            updateState { setWhitelistState(enabled = true, configuring = true) }
            scheduleWhitelistConfiguring(remaining)
        } else {
            updateState { setWhitelistState(enabled = true, configuring = false) }
        }
    }

    fun requestVpnPermission(context: Context) = connectionPresenter.requestVpnPermission(context)

    fun onVpnPermissionResult(granted: Boolean) = connectionPresenter.onVpnPermissionResult(granted)

    /**
     * The connection presenter handles the reconnect request first, then a config refresh is
     * started.
     */
    fun reconnect(logPath: String) {
        connectionPresenter.onReconnectRequested(logPath)
        serversPresenter.refreshConfigs()
    }

    fun cancelUpload() = connectionPresenter.cancelUpload()

    /**
     * Launched in a coroutine because emit suspends until collectors receive the event; with no
     * collector the event is lost.
     */
    fun hideError() {
        viewModelScope.launch { _events.emit(MainEvent.HideError) }
    }

    fun checkAndShowMonthBottomSheet(
        isAuth: Boolean?,
        isPro: Boolean,
        is40GBCohort: Boolean,
        is5GBCohort: Boolean,
        is3DayTrial: Boolean,
        isOneDayTrialCohort: Boolean
    ) {
        dialogPresenter.checkAndShowMonthBottomSheet(
            isAuth, isPro, is40GBCohort, is5GBCohort, is3DayTrial, isOneDayTrialCohort
        )
    }

    fun showMonthBottomSheet(cohortType: String? = null) = dialogPresenter.showMonthBottomSheet(cohortType)

    fun hideMonthBottomSheet() = dialogPresenter.hideMonthBottomSheet()

    fun showFeedback() = ratingPresenter.showFeedback()

    fun hideFeedback() = ratingPresenter.hideFeedback()

    /**
     * The picker is opened and logged before ping starts, and ping is measured only when servers
     * are already loaded.
     */
    fun showServersDialog() {
        updateState { showServers(true) }
        mainMetricsUseCase.logLocationPickerSheetAppear(sub)
        val servers = currentViewState.servers
        if (servers.isNotEmpty()) {
            measurePing(servers)
        }
    }

    /** see [ServersPresenter.measurePing]. */
    fun measurePing(servers: List<Server>) = serversPresenter.measurePing(servers)

    fun hideServersDialog() = updateState { showServers(false) }

    fun showBillingDialog() {
        updateState { showBillingDialog() }
        mainMetricsUseCase.offerwallAppear(sub)
    }

    fun hideBillingDialog() = updateState { hideBillingDialog() }

    /**
     * The payment URL is built from the environment's base URL and the tariff id for the TV
     * platform, then stored in state with the tariff.
     */
    fun showQrBillingDialog(tariffId: String) {
        val paymentUrl = TariffConstants.createPaymentUrl(environment.baseTgUrl, tariffId, TariffConstants.PaymentPlatform.TV)
        updateState { showQrBillingDialog(tariffId, paymentUrl) }
    }

    fun hideQrBillingDialog() = updateState { hideQrBillingDialog() }

    fun showAuthStep(step: AuthSteps) {
        updateState { showAuthStep(step) }
    }

    fun hideAuthStep() {
        updateState { hideAuthStep() }
    }

    fun set3DayTrial(is3DayTrial: Boolean) {
        updateState { copy(is3DayTrial = is3DayTrial) }
    }

    fun disconnect() = connectionPresenter.disconnect()

    /**
     * A missing subscription gives an empty user id. Any failure reading package info gives
     * "unknown" for both the version and the build number.
     */
    fun copyDataForSupport(context: Context) {
        val subscriptionInfo = currentViewState.subscriptionInfo
        val userId = subscriptionInfo?.user?.id ?: ""
        val deviceId = deviceIdProvider.deviceId

        val (appVersion, buildNumber) = try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val versionName = packageInfo.versionName ?: "unknown"
            val versionCode = PackageInfoCompat.getLongVersionCode(packageInfo).toString()
            versionName to versionCode
        } catch (_: Exception) {
            "unknown" to "unknown"
        }

        // trimMargin strips everything up to and including each leading "|", so the shared text
        // starts each line at its label.
        val supportData = """
        |User ID: $userId
        |Device ID: $deviceId
        |Platform: Android
        |App Version: $appVersion
        |Build Number: $buildNumber
    """.trimMargin()

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, supportData)
        }
        context.startActivity(
            Intent.createChooser(
                shareIntent,
                context.getString(R.string.share_with_support)
            )
        )
    }

    /**
     * Picking a server also turns auto-connect off, both in state and in preferences. The tunnel
     * is switched only if the state still reads connected after those writes.
     */
    fun selectServer(server: Server) = viewModelScope.launch {
        updateState {
            changeSelectedServer(server)
                .toggleAutoConnect(false)
        }
        userPreferencesStore.setLastSelectedServerName(server.name)
        userPreferencesStore.setAutoConnectEnabled(false)
        // Switch the running tunnel to the newly selected server
        if (currentViewState.connectionState.isConnected()) {
            connectionPresenter.connect(server.config)
        }
    }

    fun showOutOfDataBS() = dialogPresenter.showOutOfDataBS()

    fun hideOutOfDataBS() = dialogPresenter.hideOutOfDataBS()

    fun hideProBS() = dialogPresenter.hideProBS()

    fun hideDayTrialActivatedSheet() = dialogPresenter.hideDayTrialActivatedSheet()

    fun checkAndShowRatingBottomSheet() = ratingPresenter.checkAndShowRatingBottomSheet()

    fun hideRatingBottomSheetTemporarily() = ratingPresenter.hideRatingBottomSheetTemporarily()

    /**
     * The defaults depend on trialExpiredMode: it picks one of two placement ids, and
     * allowLimitedOfferOnClose is its negation unless the caller passes a value.
     */
    fun showBillingSheet(
        trialExpiredMode: Boolean = false,
        placementId: String = if (trialExpiredMode) "freeTrafIsOver_sheet_offerwall_button_tap" else "MainScreen_offerwall_button_tap",
        allowLimitedOfferOnClose: Boolean = !trialExpiredMode,
        appearType: String = "basic"
    ) = dialogPresenter.showBillingSheet(trialExpiredMode, placementId, allowLimitedOfferOnClose, appearType)

    fun hideBillingSheet() = dialogPresenter.hideBillingSheet()

    fun showTrialPeriodInfo(expiresOnUtc: String?) = dialogPresenter.showTrialPeriodInfo(expiresOnUtc)

    fun hideTrialPeriodInfo() = dialogPresenter.hideTrialPeriodInfo()

    fun onRatingSubmitted(rating: Int) = ratingPresenter.onRatingSubmitted(rating)

    fun onRatingBottomSheetDismissed() = ratingPresenter.onRatingBottomSheetDismissed()

    fun markRatingShown() = ratingPresenter.markRatingShown()

    fun onInlineRatingShowFeedback() = ratingPresenter.onInlineRatingShowFeedback()

    fun onInlineFeedbackTextChange(text: String) = ratingPresenter.onInlineFeedbackTextChange(text)

    fun onInlineFeedbackSend() = ratingPresenter.onInlineFeedbackSend()

    fun onInlineFeedbackThanksClick() = ratingPresenter.onInlineFeedbackThanksClick()

    fun onFeedbackDismissed() = ratingPresenter.onFeedbackDismissed()

    fun launchInAppReview(activity: Activity) = ratingPresenter.launchInAppReview(activity)

    /**
     * Ping measurement is stopped explicitly when the view model is cleared, after the base
     * class's own cleanup.
     */
    override fun onCleared() {
        super.onCleared()
        serversPresenter.stopPing()
    }
}
