/*
 * Tracks each cancel-flow event by turning it into a MetricaEvent and handing it to the app
 * metrics analytics service in a single log call, with no filtering or buffering.
 */
package com.telmevik.lagomvpn.cancelsubscription.usecases

import com.telmevik.lagomvpn.analytics.data.service.AppMetricsAnalyticsService

class CancelSubscriptionMetricsUseCaseImpl(
    private val appMetricsAnalyticsService: AppMetricsAnalyticsService
) : CancelSubscriptionMetricsUseCase {
    override fun trackEvent(
        event: CancelSubscriptionMetricEvent,
        tariff: String,
        reason: String,
        screen: String,
    ) {
        appMetricsAnalyticsService.log(
            event.toMetricaEvent(
                tariff = tariff,
                reason = reason,
                screen = screen,
            ),
        )
    }
}
