package com.telmevik.lagomvpn.onboarding.usecases

/**
 * Use case для трекинга метрик аутентификации.
 */
interface AuthMetricsUseCase {
    /**
     * Leaving out flow sends an empty string, the same as a null flow.
     */
    fun trackEvent(event: AuthMetricEvent, flow: String = "", service: String? = null, state: String? = null)
}
