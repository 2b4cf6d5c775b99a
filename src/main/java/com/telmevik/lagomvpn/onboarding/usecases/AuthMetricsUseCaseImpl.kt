/*
 * Implements AuthMetricsUseCase by converting each event with toMetricaEvent and passing the
 * result to AppMetricsAnalyticsService.log.
 */
package com.telmevik.lagomvpn.onboarding.usecases

import com.telmevik.lagomvpn.analytics.data.service.AppMetricsAnalyticsService

/**
 * Реализация AuthMetricsUseCase, отправляющая события через AppMetricsAnalyticsService.
 */
class AuthMetricsUseCaseImpl(
    private val appMetricsAnalyticsService: AppMetricsAnalyticsService
) : AuthMetricsUseCase {
    /**
     * The defaults come from the interface, where flow is non-null, so orEmpty in toMetricaEvent
     * is never reached from here.
     */
    override fun trackEvent(event: AuthMetricEvent, flow: String, service: String?, state: String?) {
        appMetricsAnalyticsService.log(event.toMetricaEvent(flow, service, state))
    }
}
