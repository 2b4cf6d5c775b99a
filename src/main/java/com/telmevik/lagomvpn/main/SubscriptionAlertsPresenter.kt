/*
 * Decides which subscription sheets and banners the main screen shows after login, after configs
 * load and after payment events. onConfigsLoaded drives the flow: it records pro status and may
 * fire the pro-access bus, then tries the pro sheet, the day-trial sheet and the onboarding
 * billing sheet, and finally recomputes the grace-period and payment-renewal flags in MainState.
 * Instance booleans suppress alerts for the life of this presenter, while explainer dismissal, the
 * paywall-shown mark and the in-progress payment type persist in OnboardingPrefsStore. MainState
 * is read through currentState and changed only through updateState transforms, and start must be
 * called to subscribe to bus events.
 */
package com.telmevik.lagomvpn.main

import com.telmevik.lagomvpn.analytics.domain.usecases.MainMetricsUseCase
import com.telmevik.lagomvpn.billing.shouldShowPaymentRenewalEntry
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore
import com.telmevik.lagomvpn.data.prefs.PaymentInProgressType
import com.telmevik.lagomvpn.main.domain.usecases.DialogManagerUseCase
import com.telmevik.lagomvpn.subscription.domain.LoadConfigsResult
import com.telmevik.lagomvpn.util.time.toInstantUtcLenientOrNull
import com.telmevik.lagomvpn.varioqub.ExperimentManager
import features.eventbus.ProAccessEventBus
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Every updateState call here copies the state passed to the transform, so flags it does not name
 * keep their current values.
 */
class SubscriptionAlertsPresenter(
    private val scope: CoroutineScope,
    private val onboardingPrefsStore: OnboardingPrefsStore,
    private val dialogManagerUseCase: DialogManagerUseCase,
    private val proAccessEventBus: ProAccessEventBus,
    private val mainMetricsUseCase: MainMetricsUseCase,
    private val dialogPresenter: DialogPresenter,
    private val currentState: () -> MainState,
    private val updateState: (transform: (MainState) -> MainState) -> Unit,
) {

    /**
     * Cleared only once the pro sheet is actually requested, so an event that arrives while the
     * tariff is not yet pro stays pending and is retried on the next config load.
     */
    private var hasPendingProAccessEvent: Boolean = false

    /**
     * These three flags are set only by a fresh login and are consumed by the config loads that
     * follow it.
     */
    private var pendingDayTrialActivatedAfterLogin = false
    private var pendingProWelcomeAfterLogin = false
    private var expiredGracePeriodFreeSelectedThisSession = false
    private var gracePeriodWarningDismissedThisSession = false
    /**
     * Unlike the session flag below, this one blocks the whole renewal warning in
     * shouldShowPaymentRenewalWarning, which hides both the explainer and the reminder.
     */
    private var paymentRenewalReminderDismissed = false
    private var paymentRenewalReminderDismissedThisSession = false
    private var pendingBillingAfterLogin = false

    fun start() {
        // The collector reads currentState, which may still hold the old tariff. onConfigsLoaded
        // therefore retries with the loaded result.
        proAccessEventBus.events.onEach {
            hasPendingProAccessEvent = true
            val state = currentState()
            tryShowProBottomSheet(
                isPro = state.subscriptionInfo?.tariff?.isPro == true,
                isExpired = state.isExpired,
                tariffId = state.subscriptionInfo?.tariff?.id,
            )
        }.launchIn(scope)
    }

    fun onLogin(isRestoredSession: Boolean) {
        // Restored sessions skip the post-login welcome, day-trial and billing sheets.
        if (!isRestoredSession) {
            pendingDayTrialActivatedAfterLogin = true
            pendingProWelcomeAfterLogin = true
            pendingBillingAfterLogin = true
        }
    }

    suspend fun onLogout() {
        pendingDayTrialActivatedAfterLogin = false
        pendingProWelcomeAfterLogin = false
        pendingBillingAfterLogin = false
        onboardingPrefsStore.clearMonthBottomSheetShown()
    }

    suspend fun onConfigsLoaded(result: LoadConfigsResult) {
        // Must run before tryShowProBottomSheet, because it may set hasPendingProAccessEvent,
        // which the next call consumes using the fresh tariff.
        notifyProWelcomeIfNeeded(result)
        tryShowProBottomSheet(
            isPro = result.subscription.tariff.isPro,
            isExpired = result.isExpired,
            tariffId = result.subscription.tariff.id,
        )
        tryShowDayTrialActivatedSheetAfterLogin(result)
        tryShowBillingAfterLogin(result)
        syncCrisisWarnings(result)
    }

    private suspend fun notifyProWelcomeIfNeeded(result: LoadConfigsResult) {
        val isPro = result.subscription.tariff.isPro
        // The previous value is read before it is overwritten. For example, free on the last sync
        // and pro now gives justUpgraded = true, while pro on both syncs still welcomes the user
        // on the first load after a fresh login.
        val wasPreviouslyPro = onboardingPrefsStore.wasProOnLastSync
        onboardingPrefsStore.setWasProOnLastSync(isPro)
        val justUpgraded = isPro && !wasPreviouslyPro
        val isFirstSyncWithPro = pendingProWelcomeAfterLogin && isPro
        // Cleared on every load, so the login-based welcome is considered only on the first load
        // after login.
        pendingProWelcomeAfterLogin = false
        if (justUpgraded || isFirstSyncWithPro) {
            hasPendingProAccessEvent = true
            proAccessEventBus.trigger()
        }
    }

    private fun tryShowProBottomSheet(isPro: Boolean, isExpired: Boolean, tariffId: String?) {
        val hasPending = hasPendingProAccessEvent
        // The day trial tariff gets its own sheet instead of the pro one
        val isDayTrial = tariffId == "e8f9a1b2-c3d4-4e5f-a6b7-8c9d0e1f2a3b"
        // This check prevents a second request when both the bus collector and a config load reach
        // this point.
        val sheetShowing = dialogManagerUseCase.currentDialogState.value is DialogState.ProAccessSheet
        // Any failed condition returns without clearing the pending flag. For example, a pro event
        // arriving while the subscription is expired stays pending until a later non-expired pro
        // load.
        if (!hasPending || !isPro || isDayTrial || isExpired || sheetShowing) return
        dialogManagerUseCase.requestShowDialog(DialogState.ProAccessSheet)
        mainMetricsUseCase.proSheetAppear()
        hasPendingProAccessEvent = false
    }

    private fun tryShowDayTrialActivatedSheetAfterLogin(result: LoadConfigsResult) {
        // The flag is cleared only when the day-trial tariff matches, so a first load with another
        // tariff leaves it set until logout or a later matching load.
        if (pendingDayTrialActivatedAfterLogin && result.subscription.tariff.id == "e8f9a1b2-c3d4-4e5f-a6b7-8c9d0e1f2a3b") {
            pendingDayTrialActivatedAfterLogin = false
            val expiresInstant = result.subscription.subscription.expiresOn.toInstantUtcLenientOrNull()
            // A missing or unparseable expiry counts as not expired. An expiry equal to the
            // current instant counts as expired.
            val alreadyExpired = expiresInstant?.let { !Instant.now().isBefore(it) } ?: false
            if (result.isExpired || alreadyExpired) return
            // The month traffic sheet is hidden so the day-trial sheet takes its place.
            dialogManagerUseCase.requestHideDialog(DialogState.MonthTrafficSheet())
            dialogManagerUseCase.requestShowDialog(DialogState.DayTrialActivated)
        }
    }

    private fun tryShowBillingAfterLogin(result: LoadConfigsResult) {
        // One shot per fresh login. The flag is consumed even when the sheet is then skipped for a
        // pro user or an already shown paywall.
        if (!pendingBillingAfterLogin) return
        pendingBillingAfterLogin = false
        if (result.subscription.tariff.isPro || onboardingPrefsStore.onboardingPaywallShown) return
        // The persistence write runs in a separate coroutine. The sheet is shown without waiting
        // for it.
        scope.launch { onboardingPrefsStore.markOnboardingPaywallShown() }
        dialogPresenter.showBillingSheet(appearType = "onboarding")
    }

    private fun syncCrisisWarnings(result: LoadConfigsResult) {
        // With the experiment off, every crisis flag is forced false, including the success
        // banners.
        if (!ExperimentManager.isAntiCrisisPaymentScenarioEnabled()) {
            updateState {
                it.copy(
                    showGracePeriodWarning = false,
                    showExpiredGracePeriodWarning = false,
                    showPaymentRenewalExplainer = false,
                    showPaymentRenewalReminder = false,
                    showPaymentRenewalSuccess = false,
                    showGracePeriodSuccess = false,
                    showExpiredGracePeriodSuccess = false,
                )
            }
            return
        }
        val subscription = result.subscription
        // Targets expired, non-grace pro subscriptions other than the day trial. It stays hidden
        // after the user picks the free option this session or while the expired success banner is
        // up.
        val shouldShowExpiredGracePeriodWarning = subscription.tariff.isPro &&
            (subscription.tariff.id != "e8f9a1b2-c3d4-4e5f-a6b7-8c9d0e1f2a3b") &&
            subscription.subscription.isExpired &&
            !subscription.subscription.isGracePeriod &&
            !expiredGracePeriodFreeSelectedThisSession &&
            !currentState().showExpiredGracePeriodSuccess

        val shouldShowGracePeriodWarning = subscription.tariff.isPro &&
            subscription.subscription.isGracePeriod &&
            !gracePeriodWarningDismissedThisSession &&
            !currentState().showGracePeriodSuccess

        val shouldShowPaymentRenewal = shouldShowPaymentRenewalWarning(result)
        val explainerDismissed = onboardingPrefsStore.paymentRenewalExplainerDismissed
        // When a renewal warning applies, the explainer shows until its dismissal is stored, and
        // the reminder shows afterwards unless dismissed this session. A success banner is kept
        // only while no warning applies. Grace success flags are left untouched.
        updateState {
            it.copy(
                showGracePeriodWarning = shouldShowGracePeriodWarning,
                showExpiredGracePeriodWarning = shouldShowExpiredGracePeriodWarning,
                showPaymentRenewalExplainer = shouldShowPaymentRenewal && !explainerDismissed,
                showPaymentRenewalReminder = shouldShowPaymentRenewal &&
                    explainerDismissed &&
                    !paymentRenewalReminderDismissedThisSession,
                showPaymentRenewalSuccess = if (shouldShowPaymentRenewal) {
                    false
                } else {
                    it.showPaymentRenewalSuccess
                },
            )
        }
    }

    private fun shouldShowPaymentRenewalWarning(result: LoadConfigsResult): Boolean {
        // Expired subscriptions never get the renewal warning, whatever
        // shouldShowPaymentRenewalEntry returns.
        return !paymentRenewalReminderDismissed &&
            !result.isExpired &&
            result.subscription.shouldShowPaymentRenewalEntry()
    }

    fun onPaymentRenewalRemindLater() {
        // Set synchronously so the next config load already suppresses the warning, even before
        // the asynchronous prefs write and hide finish.
        paymentRenewalReminderDismissed = true
        scope.launch {
            onboardingPrefsStore.markPaymentRenewalExplainerDismissed()
            updateState {
                it.copy(
                    showPaymentRenewalExplainer = false,
                )
            }
        }
    }

    fun onPaymentRenewalDetailsClicked() {
        // Switches from the reminder back to the full explainer and keeps the reminder off for the
        // rest of this presenter's life.
        paymentRenewalReminderDismissedThisSession = true
        updateState {
            it.copy(
                showPaymentRenewalExplainer = true,
                showPaymentRenewalReminder = false,
            )
        }
    }

    fun onPaymentRenewalSuccessDismissed() {
        updateState { it.copy(showPaymentRenewalSuccess = false) }
    }

    fun onPaymentRenewalPaymentStarted() {
        scope.launch {
            // The stored type tells onPaymentSucceeded which success banner to show.
            onboardingPrefsStore.setPaymentInProgress(PaymentInProgressType.PAYMENT_RENEWAL)
        }
    }

    fun onPaymentRenewalSucceeded() {
        paymentRenewalReminderDismissed = true
        paymentRenewalReminderDismissedThisSession = true
        scope.launch {
            // Both prefs writes run in one coroutine, in order. The state update below does not
            // wait for them.
            onboardingPrefsStore.clearPaymentRenewalExplainerDismissed()
            onboardingPrefsStore.clearPaymentInProgress()
        }
        updateState {
            it.copy(
                showPaymentRenewalExplainer = false,
                showPaymentRenewalReminder = false,
                showPaymentRenewalSuccess = true,
            )
        }
    }

    fun onGracePeriodPayStarted() {
        scope.launch {
            onboardingPrefsStore.setPaymentInProgress(PaymentInProgressType.GRACE_PERIOD)
        }
    }

    fun onGracePeriodRemindLater() {
        gracePeriodWarningDismissedThisSession = true
        updateState { it.copy(showGracePeriodWarning = false) }
    }

    fun onGracePeriodSuccessDismissed() {
        updateState { it.copy(showGracePeriodSuccess = false) }
    }

    fun onExpiredGracePeriodPayStarted() {
        scope.launch {
            onboardingPrefsStore.setPaymentInProgress(PaymentInProgressType.EXPIRED_GRACE_PERIOD)
        }
    }

    fun onExpiredGracePeriodFreeSelected() {
        // This also clears the in-progress type, so a later onPaymentSucceeded does nothing for
        // this flow.
        expiredGracePeriodFreeSelectedThisSession = true
        updateState { it.copy(showExpiredGracePeriodWarning = false) }
        scope.launch { onboardingPrefsStore.clearPaymentInProgress() }
    }

    fun onExpiredGracePeriodSuccessDismissed() {
        updateState { it.copy(showExpiredGracePeriodSuccess = false) }
    }

    fun onPaymentSucceeded() {
        // Dispatches on the persisted payment type. Each branch clears it, either directly or
        // through onPaymentRenewalSucceeded, so that a repeat success has nothing to act on.
        when (onboardingPrefsStore.paymentInProgress) {
            PaymentInProgressType.PAYMENT_RENEWAL -> onPaymentRenewalSucceeded()
            PaymentInProgressType.GRACE_PERIOD -> {
                scope.launch { onboardingPrefsStore.clearPaymentInProgress() }
                updateState {
                    it.copy(
                        showGracePeriodWarning = false,
                        showGracePeriodSuccess = true,
                    )
                }
            }

            PaymentInProgressType.EXPIRED_GRACE_PERIOD -> {
                scope.launch { onboardingPrefsStore.clearPaymentInProgress() }
                updateState {
                    it.copy(
                        showExpiredGracePeriodWarning = false,
                        showExpiredGracePeriodSuccess = true,
                    )
                }
            }

            // With no payment recorded, a success event leaves state unchanged.
            PaymentInProgressType.NONE -> Unit
        }
    }
}
