/*
 * Gives each step of the cancel-subscription flow its own enum constant and maps each one to its
 * analytics MetricaEvent. Every event carries the tariff, and some also carry the reason or the
 * source screen. Callers pick a constant and call toMetricaEvent, and any argument the target
 * event does not take is dropped.
 */
package com.telmevik.lagomvpn.cancelsubscription.usecases

import com.telmevik.lagomvpn.analytics.domain.model.MetricaEvent

/**
 * Adding a constant means adding a branch to toMetricaEvent, because the when expression there has
 * no else branch and must cover every constant to compile.
 */
enum class CancelSubscriptionMetricEvent {
    UNSUB_SETTINGS_BUTTON_TAP,
    UNSUB_SUPPORT_STEP_0_TAP,
    UNSUB_STEP_0_TAP,
    UNSUB_CLOSE,
    UNSUB_STEP_1_APPEAR,
    UNSUB_STEP_1_KEEP_PRO,
    UNSUB_STEP_2_APPEAR,
    UNSUB_STEP_2_KEEP_PRO,
    UNSUB_STEP_2_REASON_CHOOSE,
    UNSUB_STEP_3_APPEAR,
    UNSUB_STEP_3_KEEP_PRO,
    UNSUB_STEP_4_APPEAR,
    UNSUB_STEP_4_KEEP_PRO,
    UNSUB_STEP_5_APPEAR,
    UNSUB_STEP_5_KEEP_PRO,
    UNSUB_STEP_5_CHANGED_DECISION,
    UNSUB_REACTIVATION_SCREEN_APPEAR,
    UNSUB_REACTIVATION_SCREEN_KEEP_PRO,
    UNSUB_REACTIVATION_MAIN_SCREEN_BUTTON_TAP,
    UNSUB_REACTIVATION_SETTINGS_BUTTON_TAP,
    UNSUB_BUTTON_TAP,
    ;

    /**
     * Converts a cancel subscription event into a metric event.
     *
     * @param tariff the tariff name for this event
     * @param reason the reason code for cancellation, used in reason-specific events
     * @param screen the source screen, used in screen-specific events
     * @return the corresponding [MetricaEvent]
     */
    fun toMetricaEvent(
        tariff: String,
        reason: String = "",
        screen: String = "",
    ): MetricaEvent =
        when (this) {
            UNSUB_SETTINGS_BUTTON_TAP -> MetricaEvent.UnsubSettingsButtonTap(tariff)
            UNSUB_SUPPORT_STEP_0_TAP -> MetricaEvent.UnsubSupportStepZeroTap(tariff)
            // Only UNSUB_STEP_0_TAP and UNSUB_CLOSE pass the screen on. For example, UNSUB_CLOSE
            // with tariff "t" and screen "s" gives UnsubClose("t", "s"), and any reason is
            // ignored.
            UNSUB_STEP_0_TAP -> MetricaEvent.UnsubStepZeroTap(tariff, screen)
            UNSUB_CLOSE -> MetricaEvent.UnsubClose(tariff, screen)
            UNSUB_STEP_1_APPEAR -> MetricaEvent.UnsubStepOneAppear(tariff)
            UNSUB_STEP_1_KEEP_PRO -> MetricaEvent.UnsubStepOneKeepPro(tariff)
            UNSUB_STEP_2_APPEAR -> MetricaEvent.UnsubStepTwoAppear(tariff)
            UNSUB_STEP_2_KEEP_PRO -> MetricaEvent.UnsubStepTwoKeepPro(tariff)
            // The events from the step 2 reason choice through step 4 carry the reason. If the
            // caller leaves it out, the empty default is passed through unchanged.
            UNSUB_STEP_2_REASON_CHOOSE -> MetricaEvent.UnsubStepTwoReasonChoose(tariff, reason)
            UNSUB_STEP_3_APPEAR -> MetricaEvent.UnsubStepThreeAppear(tariff, reason)
            UNSUB_STEP_3_KEEP_PRO -> MetricaEvent.UnsubStepThreeKeepPro(tariff, reason)
            UNSUB_STEP_4_APPEAR -> MetricaEvent.UnsubStepFourAppear(tariff, reason)
            UNSUB_STEP_4_KEEP_PRO -> MetricaEvent.UnsubStepFourKeepPro(tariff, reason)
            // From step 5 on, only the tariff is kept, so reason and screen arguments have no
            // effect on these events.
            UNSUB_STEP_5_APPEAR -> MetricaEvent.UnsubStepFiveAppear(tariff)
            UNSUB_STEP_5_KEEP_PRO -> MetricaEvent.UnsubStepFiveKeepPro(tariff)
            UNSUB_STEP_5_CHANGED_DECISION -> MetricaEvent.UnsubStepFiveChangedDecision(tariff)
            UNSUB_REACTIVATION_SCREEN_APPEAR -> MetricaEvent.UnsubReactivationScreenAppear(tariff)
            UNSUB_REACTIVATION_SCREEN_KEEP_PRO ->
                MetricaEvent.UnsubReactivationScreenKeepPro(tariff)

            UNSUB_REACTIVATION_MAIN_SCREEN_BUTTON_TAP ->
                MetricaEvent.UnsubReactivationMainScreenButtonTap(tariff)

            UNSUB_REACTIVATION_SETTINGS_BUTTON_TAP ->
                MetricaEvent.UnsubReactivationSettingsButtonTap(tariff)

            UNSUB_BUTTON_TAP -> MetricaEvent.UnsubButtonTap(tariff)
        }
}
