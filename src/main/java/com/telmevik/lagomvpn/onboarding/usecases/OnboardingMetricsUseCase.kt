package com.telmevik.lagomvpn.onboarding.usecases

/**
 * Use case для трекинга метрик онбординга.
 */
interface OnboardingMetricsUseCase {
    /**
     * The enum constant alone decides what is logged, since no extra data is passed.
     */
    fun trackEvent(event: OnboardingMetricEvent)
}
