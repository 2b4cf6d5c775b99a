package com.telmevik.lagomvpn.main

import com.telmevik.lagomvpn.analytics.domain.usecases.MainMetricsUseCase
import com.telmevik.lagomvpn.billing.PurchaseEligibilityGate
import com.telmevik.lagomvpn.data.SessionState
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore
import com.telmevik.lagomvpn.extensions.resource_provider.ResourceProvider
import com.telmevik.lagomvpn.main.domain.usecases.DialogManagerUseCase
import com.telmevik.lagomvpn.util.switchJob
import com.telmevik.resources.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Presenter for dialog/sheet display coordination.
 *
 * Handles:
 * - Month bottom sheet display logic
 * - Out of data bottom sheet
 * - Billing sheet (regular and trial expired)
 * - Pro access sheet
 * - Trial activated dialog
 * - Trial period info
 */
class DialogPresenter(
    private val scope: CoroutineScope,
    private val dialogManagerUseCase: DialogManagerUseCase,
    private val mainMetricsUseCase: MainMetricsUseCase,
    private val sessionState: SessionState,
    private val onboardingPrefsStore: OnboardingPrefsStore,
    private val resourceProvider: ResourceProvider,
    private val purchaseEligibilityGate: PurchaseEligibilityGate?,
    private val emitEvent: suspend (MainEvent) -> Unit,
    private val currentState: () -> MainState
) {
    /**
     * Assigned on every checkAndShowMonthBottomSheet call, so this property always holds the most
     * recently launched check.
     */
    private var monthBottomSheetJob by switchJob()

    /**
     * Shows MonthBottomSheet for authorized non-Pro users of the 40 GB, 5 GB or 3-day trial cohorts.
     * The 1-day trial cohort never sees it.
     *
     * After a short delay the current state is checked again, and the sheet is shown only if the
     * user is still authorized, not Pro, and it has not been shown yet.
     */
    fun checkAndShowMonthBottomSheet(
        isAuth: Boolean?,
        isPro: Boolean,
        is40GBCohort: Boolean,
        is5GBCohort: Boolean,
        is3DayTrial: Boolean,
        isOneDayTrialCohort: Boolean
    ) {
        // Asked for while the user was free, the sheet can still wait behind a higher one (the
        // paywall) when the user turns Pro: it is withdrawn then.
        if (isPro) hideMonthBottomSheet()
        // Cohort flags are read only here. The re-check after the delay looks only at auth, Pro
        // status and the shown flags.
        monthBottomSheetJob = scope.launch {
            val alreadyShown = isMonthBottomSheetShown()
            // The 1-day cohort is excluded even when another cohort flag is also true. A null
            // isAuth counts as not authorized.
            if (isAuth != true || isPro || isOneDayTrialCohort ||
                (!is40GBCohort && !is5GBCohort && !is3DayTrial) || alreadyShown
            ) {
                return@launch
            }

            // Waits 500 ms before showing. The state can change during this window, so it is read
            // again below.
            delay(500L)

            // Re-check against the latest UI state after the delay
            val state = currentState()
            // A missing subscriptionInfo or tariff counts as not Pro.
            val isProNow = state.subscriptionInfo?.tariff?.isPro == true
            if (state.isAuth != true || isProNow || isMonthBottomSheetShown()) {
                return@launch
            }

            // 3-day takes priority over 5 GB, which takes priority over 40 GB. For example, if
            // is5GBCohort and is40GBCohort are both true, this gives "5". The early return
            // guarantees at least one flag is true, so "40" means is40GBCohort was set.
            val cohortType = if (is3DayTrial) "3day_pro" else if (is5GBCohort) "5" else "40"
            showMonthBottomSheet(cohortType)
        }
    }

    /**
     * Counts as shown if either the session flag or the persisted flag is set. The session flag
     * covers the gap before the background write finishes.
     */
    private fun isMonthBottomSheetShown(): Boolean =
        sessionState.monthBottomSheetShown || onboardingPrefsStore.monthBottomSheetPersisted

    /**
     * Shows the month traffic bottom sheet and marks it as shown.
     *
     * @param cohortType Cohort identifier used for billing/analytics logic.
     */
    fun showMonthBottomSheet(cohortType: String? = null) {
        // The session flag is set synchronously so that any check running before the IO write
        // completes already sees the sheet as shown.
        sessionState.markMonthBottomSheetShown()
        // The persisted write runs on IO and is not awaited. The dialog request below does not
        // wait for it.
        scope.launch(Dispatchers.IO) {
            onboardingPrefsStore.markMonthBottomSheetShown()
        }
        dialogManagerUseCase.requestShowDialog(DialogState.MonthTrafficSheet(cohortType = cohortType))
    }

    /**
     * Hides the month bottom sheet.
     */
    fun hideMonthBottomSheet() {
        dialogManagerUseCase.requestHideDialog(DialogState.MonthTrafficSheet())
    }

    /**
     * Shows the out of data bottom sheet and tracks metrics.
     */
    fun showOutOfDataBS() = scope.launch {
        dialogManagerUseCase.requestShowDialog(DialogState.OutOfDataSheet)
        mainMetricsUseCase.freeTrafIsOverSheetAppear()
    }

    /**
     * Hides the out of data bottom sheet.
     */
    fun hideOutOfDataBS() = scope.launch {
        dialogManagerUseCase.requestHideDialog(DialogState.OutOfDataSheet)
    }

    /**
     * Hides the pro access required sheet.
     */
    fun hideProBS() {
        dialogManagerUseCase.requestHideDialog(DialogState.ProAccessSheet)
    }

    /**
     * Hides the day trial activated dialog.
     */
    fun hideDayTrialActivatedSheet() {
        dialogManagerUseCase.requestHideDialog(DialogState.DayTrialActivated)
    }

    /**
     * Shows the billing sheet or trial expired billing based on mode.
     *
     * @param trialExpiredMode true for trial expired billing, false for regular offerwall
     * @param placementId Analytics placement identifier; defaults by mode
     */
    fun showBillingSheet(
        trialExpiredMode: Boolean = false,
        placementId: String = if (trialExpiredMode) {
            "freeTrafIsOver_sheet_offerwall_button_tap"
        } else {
            "MainScreen_offerwall_button_tap"
        },
        allowLimitedOfferOnClose: Boolean = !trialExpiredMode,
        appearType: String = "basic",
    ) {
        // Trial-expired mode always disables the limited offer on close and ignores
        // allowLimitedOfferOnClose and appearType.
        val dialog = if (trialExpiredMode) {
            DialogState.TrialExpiredBilling(placementId = placementId, allowLimitedOfferOnClose = false)
        } else {
            DialogState.BillingSheet(
                placementId,
                allowLimitedOfferOnClose,
                appearType,
            )
        }

        val gate = purchaseEligibilityGate
        // Without a gate, the dialog is requested synchronously and no eligibility check runs.
        if (gate == null) {
            dialogManagerUseCase.requestShowDialog(dialog)
            return
        }
        scope.launch {
            when (gate.evaluate()) {
                PurchaseEligibilityGate.Result.Allow -> dialogManagerUseCase.requestShowDialog(dialog)
                // On Reauth, no dialog is shown and no event is emitted here.
                PurchaseEligibilityGate.Result.Reauth -> Unit
                // On an eligibility error, a snackbar is emitted instead of the dialog.
                PurchaseEligibilityGate.Result.Error -> emitEvent(
                    MainEvent.ShowSnackbar(
                        resourceProvider.getString(
                            R.string.purchase_eligibility_check_failed
                        )
                    )
                )
            }
        }
    }

    /**
     * Hides both billing sheet and trial expired billing.
     */
    fun hideBillingSheet() {
        // Both billing variants are hidden, whichever one is showing. The placement ids match the
        // defaults used by showBillingSheet.
        dialogManagerUseCase.requestHideDialog(
            DialogState.BillingSheet(
                placementId = "MainScreen_offerwall_button_tap",
            )
        )
        dialogManagerUseCase.requestHideDialog(
            DialogState.TrialExpiredBilling(
                placementId = "freeTrafIsOver_sheet_offerwall_button_tap",
            )
        )
    }

    /**
     * Shows the trial period info dialog.
     *
     * @param expiresOnUtc Time when the trial expires, in UTC
     */
    fun showTrialPeriodInfo(expiresOnUtc: String?) {
        dialogManagerUseCase.requestShowDialog(DialogState.TrialPeriodInfo(expiresOnUtc))
    }

    /**
     * Hides the trial period info dialog.
     */
    fun hideTrialPeriodInfo() {
        dialogManagerUseCase.requestHideDialog(DialogState.TrialPeriodInfo())
    }
}
