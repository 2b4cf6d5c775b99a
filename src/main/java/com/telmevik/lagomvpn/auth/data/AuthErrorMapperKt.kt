/*
 * Parsing helpers for auth error bodies. They hold the backend error codes and detail-text regexes
 * that AuthErrorMapper's OTP handling matches on, a lenient JSON parser into BackendAuthError, and
 * case-insensitive substring checks on the raw body.
 */
@file:JvmName("AuthErrorMapperKt")

package com.telmevik.lagomvpn.auth.data

import kotlin.text.Regex
import kotlin.text.RegexOption
import org.json.JSONObject

internal const val OTP_INVALID_ERROR_CODE = "OTP-001"
internal const val OTP_BLOCKED_ERROR_CODE = "AUTH-002"

internal val ATTEMPTS_LEFT_REGEX = Regex("""\((\d+)\s+left\)""", RegexOption.IGNORE_CASE)
internal val LAST_ATTEMPT_REGEX = Regex("""last\s+one|last\s+attempt""", RegexOption.IGNORE_CASE)
internal val BLOCKED_SECONDS_REGEX = Regex("""Blocked for (\d+) seconds""", RegexOption.IGNORE_CASE)
internal val BLOCKED_MINUTES_REGEX = Regex("""Blocked for (\d+) minutes""", RegexOption.IGNORE_CASE)

/**
 * Any parse failure is turned into null. A missing or blank "detail" or "error_code" becomes null,
 * since optString returns an empty string for an absent key.
 */
internal fun String?.toBackendAuthError(): BackendAuthError? {
    if (isNullOrBlank()) return null
    return runCatching {
        val json = JSONObject(this)
        BackendAuthError(
            json.optString("detail").takeIf { it.isNotBlank() },
            json.optString("error_code").takeIf { it.isNotBlank() },
        )
    }.getOrNull()
}

internal fun isUserNotFound(errorBody: String?): Boolean =
    errorBody?.contains("user not found", ignoreCase = true) == true

internal fun isCodeAlreadySent(errorBody: String?): Boolean =
    errorBody?.contains("Code already sent recently", ignoreCase = true) == true
