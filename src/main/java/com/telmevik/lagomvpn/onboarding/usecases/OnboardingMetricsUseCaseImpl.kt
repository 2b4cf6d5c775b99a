/*
 * Implements OnboardingMetricsUseCase by passing each event's stored MetricaEvent straight to
 * AppMetricsAnalyticsService.log, with no conversion or extra parameters.
 */
package com.telmevik.lagomvpn.onboarding.usecases

import com.telmevik.lagomvpn.analytics.data.service.AppMetricsAnalyticsService

/**
 * Реализация OnboardingMetricsUseCase, отправляющая события через AppMetricsAnalyticsService.
 */
class OnboardingMetricsUseCaseImpl(
    private val appMetricsAnalyticsService: AppMetricsAnalyticsService
) : OnboardingMetricsUseCase {
    override fun trackEvent(event: OnboardingMetricEvent) {
        appMetricsAnalyticsService.log(event.metricaEvent)
    }
}
