/*
 * Runs the raffle promo screen by turning UI events into analytics calls, task and streak claims,
 * and server refreshes, and by folding each server snapshot into RaffleState through updateState.
 * Handlers launch coroutines on viewModelScope that call RaffleRepository and then
 * refreshRaffleState, which is the only place server data reaches the state. The last successful
 * response is kept in raffleStateResponse, so onStreakClaimClick can find a claimable day without
 * fetching. Boolean flags limit each appear metric to one report per ViewModel, except the page
 * flag, which onPageClose resets.
 */
package com.telmevik.lagomvpn.promo

import androidx.lifecycle.viewModelScope
import com.telmevik.lagomvpn.data.prefs.RafflePrefsStore
import com.telmevik.lagomvpn.mvvm.BaseViewModel
import com.telmevik.lagomvpn.promo.data.RaffleRepository
import com.telmevik.lagomvpn.promo.data.RaffleStateResponse
import com.telmevik.lagomvpn.promo.data.RaffleTask
import com.telmevik.lagomvpn.promo.data.StreakDayStatus
import com.telmevik.lagomvpn.promo.data.TaskStatus
import com.telmevik.lagomvpn.promo.data.hasParticipation
import com.telmevik.lagomvpn.promo.data.isRaffleOver
import com.telmevik.lagomvpn.promo.usecases.GiveawayTaskButtonStatus
import com.telmevik.lagomvpn.promo.usecases.GiveawayTaskType
import com.telmevik.lagomvpn.promo.usecases.RaffleMetricsUseCase
import com.telmevik.lagomvpn.subscription.domain.SubscriptionInfo
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.util.network.CallResult
import com.telmevik.lagomvpn.util.network.getOrNull
import kotlinx.coroutines.launch

/**
 * Both mapping functions label tariffs in this set "trial", but toSubAnalytics also requires the
 * subscription to be unexpired.
 */
private val trialTariffIds = setOf(
    "7d97ed3d-613f-4754-b616-6fb5737d9328",
    "e8f9a1b2-c3d4-4e5f-a6b7-8c9d0e1f2a3b"
)

// Maps the tariff id to its analytics label (trial or term in months).
private fun SubscriptionInfo?.toTarifAnalytics(): String =
    when (this?.tariff?.id) {
        in trialTariffIds -> "trial"
        "a0e4e1b1-379c-4d71-bd56-311f19968ceb" -> "1"
        "5f6e6b65-3167-46b2-a71c-b7b6208e769e" -> "3"
        "34d4c717-daa0-4b81-a8ec-37a34c2ff5ed" -> "12"
        else -> "unknown"
    }

/**
 * A null info gives "free". A trial-set tariff that has not expired gives "trial", and an
 * unexpired pro tariff gives "paid". Anything else gives "free", so an expired pro tariff reports
 * "free" while toTarifAnalytics still reports its term.
 */
private fun SubscriptionInfo?.toSubAnalytics(): String {
    if (this == null) return "free"
    val isTrial = tariff.id in trialTariffIds && !subscription.isExpired
    if (isTrial) return "trial"
    return if (tariff.isPro && !subscription.isExpired) "paid" else "free"
}

/**
 * The initial state takes hasParticipated from prefs, so a returning user skips the participate
 * step before the first fetch completes.
 */
class RaffleViewModel(
    private val slug: String,
    private val raffleRepository: RaffleRepository,
    private val vpnConfigRepository: VpnConfigRepository,
    private val rafflePrefsStore: RafflePrefsStore,
    private val raffleMetricsUseCase: RaffleMetricsUseCase,
) : BaseViewModel<RaffleState>(
    RaffleState(hasParticipated = rafflePrefsStore.hasParticipated)
) {

    /**
     * Stays null until the first successful fetch, and a failed fetch does not clear it.
     */
    private var raffleStateResponse: RaffleStateResponse? = null
    /**
     * A refresh requested while another is running is dropped, not queued, so it never shows newer
     * data.
     */
    private var isRefreshInProgress = false
    /**
     * Only this flag is reset by onPageClose, so the next appear reports again and posts another
     * visit.
     */
    private var isPageAppearTracked = false
    private var isPromoFullscreenAppearTracked = false
    private var isTaskBuyProAppearTracked = false
    private var isGiftGuaranteeAppearTracked = false
    private var isEndscreenAppearTracked = false

    /**
     * The metric is sent first, then the visit is posted, then the state is refreshed so the fetch
     * sees the visit. The postVisit result is not checked, and the refresh runs either way.
     */
    fun onPageAppear() {
        if (isPageAppearTracked) return
        isPageAppearTracked = true

        viewModelScope.launch {
            val subscriptionInfo = vpnConfigRepository.loadLocalConfigs().getOrNull()?.subscriptionInfo
            raffleMetricsUseCase.giveawayPageAppear(
                tarif = subscriptionInfo.toTarifAnalytics(),
                sub = subscriptionInfo.toSubAnalytics(),
            )
            raffleRepository.postVisit(slug)
            refreshRaffleState()
        }
    }

    fun onPageClose() {
        raffleMetricsUseCase.giveawayPageClose()
        isPageAppearTracked = false
    }

    fun onPromoFullscreenAppear() {
        if (isPromoFullscreenAppearTracked) return
        raffleMetricsUseCase.promoFullscreenAppear()
        isPromoFullscreenAppearTracked = true
    }

    fun onFullscreenCloseClick() {
        raffleMetricsUseCase.giveawayFullscreenClose()
    }

    /**
     * Writing to prefs lets a recreated ViewModel start with hasParticipated true.
     */
    fun onParticipateClick() {
        raffleMetricsUseCase.giveawayFullscreenButtonTap()
        rafflePrefsStore.markParticipated()
        updateState {
            it.copy(hasParticipated = true)
        }
    }

    fun onInfoClick() {
        raffleMetricsUseCase.giveawayOnboardButtonTap()
        updateState {
            it.copy(isInfoBottomSheetVisible = true)
        }
    }

    fun onInfoBottomSheetAppear() {
        raffleMetricsUseCase.giveawayOnboardAppear()
    }

    /**
     * Opens the same sheet as onInfoClick, and only the metric differs.
     */
    fun onDetailsClick() {
        raffleMetricsUseCase.giveawayDetailsButtonTap()
        updateState {
            it.copy(isInfoBottomSheetVisible = true)
        }
    }

    fun onTaskBuyProAppear() {
        if (isTaskBuyProAppearTracked) return
        raffleMetricsUseCase.giveawayTaskBuyProAppear()
        isTaskBuyProAppearTracked = true
    }

    fun onGiftGuaranteeAppear() {
        if (isGiftGuaranteeAppearTracked) return
        raffleMetricsUseCase.giveawayGiftGuarantee()
        isGiftGuaranteeAppearTracked = true
    }

    fun onEndscreenAppear() {
        if (isEndscreenAppearTracked) return
        raffleMetricsUseCase.giveawayEndscreenAppear()
        isEndscreenAppearTracked = true
    }

    fun onInfoBottomSheetDismiss() {
        updateState {
            it.copy(isInfoBottomSheetVisible = false)
        }
    }

    fun onTaskClick(
        task: GiveawayTaskType,
        status: GiveawayTaskButtonStatus,
    ) {
        // Every tap is reported whatever its status, and only ACTIVE tasks that are not BUY_PRO go
        // on to a claim.
        raffleMetricsUseCase.giveawayTaskButtonTap(status = status, task = task)

        if (status != GiveawayTaskButtonStatus.ACTIVE) return
        // BUY_PRO has no claim call, so its status changes only through a purchase that a later
        // refresh picks up.
        if (task == GiveawayTaskType.BUY_PRO) return

        viewModelScope.launch {
            when (task) {
                GiveawayTaskType.REVIEW -> raffleRepository.claimTask(slug, RATE_GOOGLE_PLAY_TASK_CODE)
                GiveawayTaskType.PUSH -> raffleRepository.claimTask(slug, NOTIFICATIONS_TASK_CODE)
                GiveawayTaskType.INVITE -> raffleRepository.claimTask(slug, INVITE_FRIENDS_TASK_CODE)
                GiveawayTaskType.SUBSCRIBE -> raffleRepository.claimTask(slug, TELEGRAM_TASK_CODE)
                else -> return@launch
            }
            // Runs whatever claimTask returned, so the buttons show the server's view.
            refreshRaffleState()
        }
    }

    /**
     * The tap is always reported as an ACTIVE EVERYDAY tap. Without a date, it uses the first
     * CLAIMABLE day in the cached response's server order, not sorted by day. With no cached
     * response or no claimable day, it returns after the metric and sends no request.
     */
    fun onStreakClaimClick(visitDate: String? = null) {
        raffleMetricsUseCase.giveawayTaskButtonTap(
            status = GiveawayTaskButtonStatus.ACTIVE,
            task = GiveawayTaskType.EVERYDAY,
        )
        val claimableVisitDate = visitDate
            ?: raffleStateResponse
                ?.streak
                ?.days
                ?.firstOrNull { it.status == StreakDayStatus.CLAIMABLE }
                ?.visitDate
            ?: return

        viewModelScope.launch {
            raffleRepository.claimStreak(slug, claimableVisitDate)
            refreshRaffleState()
        }
    }

    /**
     * Grace claims go through the same path with an explicit date, so they are also reported as
     * EVERYDAY taps.
     */
    fun onGraceClaimClick(visitDate: String) {
        onStreakClaimClick(visitDate)
    }

    fun onRulesButtonTap() {
        raffleMetricsUseCase.giveawayRulesButtonTap()
    }

    fun onRulesAppear() {
        raffleMetricsUseCase.giveawayRulesAppear()
    }

    /**
     * Posts a visit and then refreshes, so a purchase made in billing can change the BUY_PRO
     * status and hasProSubscription.
     */
    fun onBuyProBillingDismissed() {
        viewModelScope.launch {
            raffleRepository.postVisit(slug)
            refreshRaffleState()
        }
    }

    fun onScreenResume() {
        viewModelScope.launch {
            refreshRaffleState()
        }
    }

    /**
     * Sets isLoading and fetches. On a non-success result it returns early and keeps the previous
     * data, while finally still clears the loading flags.
     */
    private suspend fun refreshRaffleState() {
        if (isRefreshInProgress) return
        isRefreshInProgress = true

        updateState { it.copy(isLoading = true) }
        try {
            val result = raffleRepository.getState(slug)
            if (result !is CallResult.Success) return
            val response = result.data
            raffleStateResponse = response
            // A server "true" is persisted, and a server "false" never clears the local flag, so
            // participation only turns on.
            val serverHasParticipation = response.hasParticipation()
            if (serverHasParticipation) {
                rafflePrefsStore.markParticipated()
            }

            val referralLink =
                vpnConfigRepository.loadLocalUserProfile().getOrNull()?.referralLink
            val subscriptionInfo =
                vpnConfigRepository.loadLocalConfigs().getOrNull()?.subscriptionInfo
            // A null info or missing tariff counts as not pro.
            val isCurrentPro = subscriptionInfo?.tariff?.isPro == true &&
                !subscriptionInfo.subscription.isExpired
            val taskButtonStatuses = response.tasks.mapTaskButtonStatuses()
            // A pro user whose BUY_PRO status is SUCCESS or PROGRESS gets true. A BUY_PRO missing
            // from tasks also gives true, since the null lookup is not ACTIVE.
            val shouldShowBuyProTaskSuccess = isCurrentPro &&
                taskButtonStatuses[GiveawayTaskType.BUY_PRO] != GiveawayTaskButtonStatus.ACTIVE

            // Only the first guaranteed prize is shown, and streak days are sorted by day number
            // here, unlike the cached response used by onStreakClaimClick.
            updateState {
                it.copy(
                    hasParticipated = it.hasParticipated || serverHasParticipation,
                    isRaffleFinished = response.isRaffleOver(),
                    hasProSubscription = isCurrentPro,
                    isProPaidAfterRaffleStart = shouldShowBuyProTaskSuccess,
                    coins = response.user.coins,
                    tickets = response.user.tickets,
                    guaranteedPrize = response.user.guaranteed.firstOrNull(),
                    referralLink = referralLink,
                    streakDays = response.streak.days.sortedBy { it.day },
                    taskButtonStatuses = taskButtonStatuses,
                )
            }
        } finally {
            // finally also runs on the early return and on exceptions, so the guard never stays
            // set, and isInitialLoad turns false even when the first fetch fails.
            isRefreshInProgress = false
            updateState { it.copy(isLoading = false, isInitialLoad = false) }
        }
    }

    /**
     * Tasks with unknown codes are dropped. If a code repeats, toMap keeps the last entry.
     */
    private fun List<RaffleTask>.mapTaskButtonStatuses(): Map<GiveawayTaskType, GiveawayTaskButtonStatus> =
        mapNotNull { task ->
            val taskType = taskCodeToType(task.code) ?: return@mapNotNull null
            taskType to task.status.toGiveawayButtonStatus()
        }.toMap()

    /**
     * No code maps to EVERYDAY, because streak days are handled separately.
     */
    private fun taskCodeToType(code: String): GiveawayTaskType? =
        when (code) {
            TELEGRAM_TASK_CODE -> GiveawayTaskType.SUBSCRIBE
            RATE_GOOGLE_PLAY_TASK_CODE -> GiveawayTaskType.REVIEW
            BUY_PRO_TASK_CODE -> GiveawayTaskType.BUY_PRO
            NOTIFICATIONS_TASK_CODE -> GiveawayTaskType.PUSH
            INVITE_FRIENDS_TASK_CODE -> GiveawayTaskType.INVITE
            else -> null
        }

    /**
     * A when used as an expression must cover each TaskStatus value, so adding one breaks
     * compilation until it is mapped here.
     */
    private fun TaskStatus.toGiveawayButtonStatus(): GiveawayTaskButtonStatus =
        when (this) {
            TaskStatus.AVAILABLE -> GiveawayTaskButtonStatus.ACTIVE
            TaskStatus.PENDING -> GiveawayTaskButtonStatus.PROGRESS
            TaskStatus.COMPLETED -> GiveawayTaskButtonStatus.SUCCESS
        }

    /**
     * These strings are matched against RaffleTask.code and sent to claimTask, so they must equal
     * the server's codes.
     */
    companion object {
        private const val TELEGRAM_TASK_CODE = "telegram"
        private const val RATE_GOOGLE_PLAY_TASK_CODE = "rate_google_play"
        private const val BUY_PRO_TASK_CODE = "buy_pro"
        private const val NOTIFICATIONS_TASK_CODE = "notifications"
        private const val INVITE_FRIENDS_TASK_CODE = "invite_friends"
    }
}
