package com.telmevik.lagomvpn.cancelsubscription.usecases

/**
 * Callers may omit reason and screen. Which events use them is decided by
 * CancelSubscriptionMetricEvent.toMetricaEvent.
 */
interface CancelSubscriptionMetricsUseCase {
    /**
     * Tracks the metric event
     *
     * @param event the cancellation flow event type
     * @param tariff the tariff name for this event
     * @param reason the reason code for cancellation, used in reason-specific events
     * @param screen the source screen, used in screen-specific events
     */
    fun trackEvent(
        event: CancelSubscriptionMetricEvent,
        tariff: String,
        reason: String = "",
        screen: String = "",
    )
}
