/*
 * Lists the authentication analytics events and turns each one into a MetricaEvent. Four constants
 * carry a payload: MAIN_SCREEN_APPEAR uses flow, the two OAUTH constants use service, and
 * CODE_INPUT uses state. For every other constant, all three arguments are ignored.
 */
package com.telmevik.lagomvpn.onboarding.usecases

import com.telmevik.lagomvpn.analytics.domain.model.MetricaEvent

/**
 * События аутентификации для метрик.
 * Маппинг в MetricaEvent для отправки в аналитику.
 */
enum class AuthMetricEvent {
    MAIN_SCREEN_APPEAR,
    CODE_SCREEN_APPEAR,
    OAUTH_BUTTON_TAP,
    OAUTH_SUCCEED,
    MAIL_SUCCEED,
    CONTINUE_BUTTON_TAP,
    CHANGE_MAIL_BUTTON_TAP,
    SEND_NEW_CODE_BUTTON_TAP,
    CODE_INPUT,
    LOADER_APPEAR,
    SKIP_BUTTON_TAP
    ;

    /**
     * The when covers every constant, so adding a new constant without a branch fails to compile.
     * Example: OAUTH_SUCCEED with service null produces AuthorizationOAuthSucceed("unknown").
     */
    fun toMetricaEvent(
        flow: String? = null,
        service: String? = null,
        state: String? = null
    ): MetricaEvent = when (this) {
        // A null flow falls back through orEmpty, not to the "unknown" default that service and
        // state use below.
        MAIN_SCREEN_APPEAR -> MetricaEvent.AuthorizationMainScreenAppear(flow.orEmpty())
        CODE_SCREEN_APPEAR -> MetricaEvent.AuthorizationCodeScreenAppear
        OAUTH_BUTTON_TAP -> MetricaEvent.AuthorizationOAuthButtonTap(service ?: "unknown")
        OAUTH_SUCCEED -> MetricaEvent.AuthorizationOAuthSucceed(service ?: "unknown")
        MAIL_SUCCEED -> MetricaEvent.AuthorizationMailSucceed
        CONTINUE_BUTTON_TAP -> MetricaEvent.AuthorizationContinueButtonTap
        CHANGE_MAIL_BUTTON_TAP -> MetricaEvent.AuthorizationChangeMailButtonTap
        SEND_NEW_CODE_BUTTON_TAP -> MetricaEvent.AuthorizationSendNewCodeButtonTap
        CODE_INPUT -> MetricaEvent.AuthorizationCodeInput(state ?: "unknown")
        LOADER_APPEAR -> MetricaEvent.AuthorizationLoaderAppear
        SKIP_BUTTON_TAP -> MetricaEvent.AuthorizationSkipButtonTap
    }
}
