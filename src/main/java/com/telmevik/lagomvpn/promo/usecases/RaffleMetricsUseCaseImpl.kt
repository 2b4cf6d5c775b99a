/*
 * Forwards each giveaway analytics call to the injected analytics service as one MetricaEvent,
 * adding no filtering or threading of its own. Calls without arguments log a fixed event object.
 * The page appearance passes its two strings through unchanged, and the task button tap turns its
 * enums into their string values first.
 */
package com.telmevik.lagomvpn.promo.usecases

import com.telmevik.lagomvpn.analytics.data.service.AppMetricsAnalyticsService
import com.telmevik.lagomvpn.analytics.domain.model.MetricaEvent

/**
 * Keeps no state besides the service, so the order and number of calls make no difference to this
 * class.
 */
class RaffleMetricsUseCaseImpl(
    private val appMetricsAnalyticsService: AppMetricsAnalyticsService
) : RaffleMetricsUseCase {
    override fun promoFullscreenAppear() {
        appMetricsAnalyticsService.log(MetricaEvent.PromoFullscreenAppear)
    }

    override fun giveawayFullscreenClose() {
        appMetricsAnalyticsService.log(MetricaEvent.GiveawayFullscreenClose)
    }

    override fun giveawayFullscreenButtonTap() {
        appMetricsAnalyticsService.log(MetricaEvent.GiveawayFullscreenButtonTap)
    }

    /**
     * Both arguments are plain strings, so swapping them at a call site compiles and logs tarif
     * and sub reversed.
     */
    override fun giveawayPageAppear(tarif: String, sub: String) {
        appMetricsAnalyticsService.log(MetricaEvent.GiveawayPageAppear(tarif = tarif, sub = sub))
    }

    override fun giveawayPageClose() {
        appMetricsAnalyticsService.log(MetricaEvent.GiveawayPageClose)
    }

    override fun giveawayOnboardButtonTap() {
        appMetricsAnalyticsService.log(MetricaEvent.GiveawayOnboardButtonTap)
    }

    override fun giveawayOnboardAppear() {
        appMetricsAnalyticsService.log(MetricaEvent.GiveawayOnboardAppear)
    }

    override fun giveawayGiftGuarantee() {
        appMetricsAnalyticsService.log(MetricaEvent.GiveawayGiftGuarantee)
    }

    override fun giveawayTaskBuyProAppear() {
        appMetricsAnalyticsService.log(MetricaEvent.GiveawayTaskBuyProAppear)
    }

    /**
     * Sends the enum value strings; for example, PROGRESS with BUY_PRO becomes buttonStatus
     * "progress" and buttonTask "buypro".
     */
    override fun giveawayTaskButtonTap(status: GiveawayTaskButtonStatus, task: GiveawayTaskType) {
        appMetricsAnalyticsService.log(MetricaEvent.GiveawayTaskButtonTap(buttonStatus = status.value, buttonTask = task.value))
    }

    override fun giveawayRulesAppear() {
        appMetricsAnalyticsService.log(MetricaEvent.GiveawayRulesAppear)
    }

    override fun giveawayRulesButtonTap() {
        appMetricsAnalyticsService.log(MetricaEvent.GiveawayRulesButtonTap)
    }

    override fun giveawayDetailsButtonTap() {
        appMetricsAnalyticsService.log(MetricaEvent.GiveawayDetailsButtonTap)
    }

    override fun giveawayEndscreenAppear() {
        appMetricsAnalyticsService.log(MetricaEvent.GiveawayEndscreenAppear)
    }
}
