/*
 * Implements the profile analytics contract by turning each call into a MetricaEvent and passing
 * it to AppMetricsAnalyticsService.log. Every shown method logs exactly one event, and no state is
 * kept between calls.
 */
package com.telmevik.lagomvpn.profile.useCases

import com.telmevik.lagomvpn.analytics.data.service.AppMetricsAnalyticsService
import com.telmevik.lagomvpn.analytics.domain.model.MetricaEvent

class ProfileMetricsUseCaseImpl(
    private val appMetricsAnalyticsService: AppMetricsAnalyticsService
) : ProfileMetricsUseCase {

    /**
     * The authorization flag and sub value go into the ProfileScreenAppear event unchanged.
     */
    override fun logScreenAppear(isAuthorized: Boolean, sub: String) {
        appMetricsAnalyticsService.log(
            MetricaEvent.ProfileScreenAppear(
                authorized = isAuthorized,
                sub = sub
            )
        )
    }

    override fun webClickOutButtonTap(screen: String) {
        appMetricsAnalyticsService.log(
            MetricaEvent.WebClickoutButtonTap
        )
    }

    override fun logLogoutButtonTap(sub: String) {
        appMetricsAnalyticsService.log(
            MetricaEvent.ProfileExitButtonTap(
                sub = sub
            )
        )
    }

    /**
     * explainerSheetAppear and explainerSheetButtonTap override members inherited from
     * MetricsUseCase, because ProfileMetricsUseCase itself does not declare them.
     */
    override fun explainerSheetAppear() {
        appMetricsAnalyticsService.log(MetricaEvent.ExplainerSheetAppear)
    }

    override fun explainerSheetButtonTap() {
        appMetricsAnalyticsService.log(MetricaEvent.ExplainerSheetButtonTap)
    }

    override fun logShareInputButtonTap() {
        appMetricsAnalyticsService.log(MetricaEvent.ShareInputButtonTap)
    }

    override fun logShareButtonTap() {
        appMetricsAnalyticsService.log(MetricaEvent.ShareButtonTap)
    }

    /**
     * The screen default declared on the interface applies here, so a call with no argument
     * reports profile.
     */
    override fun logOfferwallButtonTap(screen: String) {
        appMetricsAnalyticsService.log(
            MetricaEvent.OfferwallButtonTap(screen = screen)
        )
    }

    override fun logFaqProButtonTap() {
        appMetricsAnalyticsService.log(MetricaEvent.FaqProButtonTap)
    }
}
