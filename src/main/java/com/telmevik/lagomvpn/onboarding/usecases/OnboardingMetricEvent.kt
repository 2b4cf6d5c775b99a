/*
 * Binds each onboarding analytics event to a fixed MetricaEvent when the constant is created.
 * Tracking therefore needs no arguments and always sends the same payload for a given constant.
 */
package com.telmevik.lagomvpn.onboarding.usecases

import com.telmevik.lagomvpn.analytics.domain.model.MetricaEvent

/**
 * События онбординга для метрик.
 * Каждое событие содержит соответствующий MetricaEvent для отправки в аналитику.
 */
enum class OnboardingMetricEvent(val metricaEvent: MetricaEvent) {
    START(MetricaEvent.OnboardingStart),
    STEP_2_APPEAR(MetricaEvent.OnboardingStep2Appear),
    STEP_3_APPEAR(MetricaEvent.OnboardingStep3Appear),
    STEP_4_APPEAR(MetricaEvent.OnboardingStep4Appear),
    STEP_5_APPEAR(MetricaEvent.OnboardingStep5Appear),
    SHORT_PAGE_APPEAR(MetricaEvent.OnboardingShortPageAppear),
    ALLOW_PRE_PUSH_BUTTON_TAP(MetricaEvent.OnboardingAllowPrePushButtonTap),
    SKIP_PRE_PUSH_BUTTON_TAP(MetricaEvent.OnboardingSkipPrePushButtonTap),
    /**
     * This constant maps to a MetricaEvent without the Onboarding prefix that the other constants
     * use.
     */
    PUSH_PERMISSION_REQUEST(MetricaEvent.PushPermissionRequest)
}
