@file:JvmName("LoginViewModelKt")

package com.telmevik.lagomvpn.onboarding.viewmodel

/**
 * These are the state values for AuthMetricEvent.CODE_INPUT. A null state would be reported as
 * "unknown".
 */
private const val CODE_INPUT_STATE_OK = "ok"

private const val CODE_INPUT_STATE_ERROR = "error"

/** Длина кода подтверждения. */
private const val AUTH_CODE_LENGTH = 6

/** Задержка в мс перед запросом на повторную отправку кода. */
private const val RESEND_DELAY_MS = 60_000L

/** service для AuthorizationOAuthButtonTap / AuthorizationOAuthSucceed. */
private const val AUTH_SERVICE_GOOGLE = "google"

private const val AUTH_SERVICE_TELEGRAM = "telegram"

private const val AUTH_SERVICE_YANDEX = "yandex"
