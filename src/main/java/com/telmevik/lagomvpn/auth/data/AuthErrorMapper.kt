/*
 * Turns a failed auth call into a typed AuthException, given the operation, the HTTP status and an
 * optional raw body. The message is either a localized string from ResourceProvider or the raw
 * body itself. For the four operations in OTP_AWARE_OPS, toAuthException first asks
 * resolveOtpError, which parses the body with toBackendAuthError and matches its error code and
 * detail against the regexes in AuthErrorMapperKt. A match yields InvalidCodeException. Otherwise
 * a per-operation switch on the status picks the exception class, falling back to the body text or
 * to an operation-specific string.
 */
package com.telmevik.lagomvpn.auth.data

import com.telmevik.lagomvpn.extensions.resource_provider.ResourceProvider
import com.telmevik.resources.R

/**
 * Converts backend auth error shapes into typed [AuthException]s and
 * resolves localized OTP-specific messages for [AuthOp.Register],
 * [AuthOp.VerifyEmail], [AuthOp.GenerateCode], and [AuthOp.Login].
 */
class AuthErrorMapper(private val resourceProvider: ResourceProvider) {

    fun toAuthException(op: AuthOp, httpCode: Int, errorBody: String?): AuthException {
        // The OTP check runs before the status switch. So a Login 401 carrying
        // OTP_INVALID_ERROR_CODE becomes InvalidCodeException and never reaches the user-not-found
        // test below, and a 403 block is also reported as InvalidCodeException.
        if (op in OTP_AWARE_OPS) {
            resolveOtpError(httpCode, errorBody)?.let { message ->
                return InvalidCodeException(message)
            }
        }
        // The when covers every AuthOp value with no else, so a new enum value will not compile
        // until it is mapped here.
        return when (op) {
            AuthOp.Register -> when (httpCode) {
                409 -> UserAlreadyExistsException(str(R.string.auth_error_email_already_exists))
                500 -> genericMessage(httpCode, R.string.auth_error_server_error)
                else -> genericFromBody(httpCode, errorBody, R.string.auth_error_register_failed)
            }
            AuthOp.VerifyEmail -> when (httpCode) {
                400 -> InvalidCodeException(str(R.string.auth_error_invalid_code))
                410 -> CodeExpiredException(str(R.string.auth_error_code_expired))
                409 -> UserAlreadyExistsException(str(R.string.auth_error_email_already_exists))
                500 -> genericMessage(httpCode, R.string.auth_error_server_error)
                else -> genericFromBody(httpCode, errorBody, R.string.auth_error_verify_email_failed)
            }
            AuthOp.GenerateCode -> when (httpCode) {
                // A 400 is split by substring checks on the raw body, and user-not-found is tested
                // first. A body containing both phrases therefore maps to UserNotFoundException.
                400 -> when {
                    isUserNotFound(errorBody) -> UserNotFoundException(str(R.string.auth_error_user_not_found))
                    isCodeAlreadySent(errorBody) -> CodeAlreadySentException(str(R.string.auth_error_code_already_sent))
                    else -> genericMessage(httpCode, R.string.auth_error_invalid_request)
                }
                422 -> genericMessage(httpCode, R.string.auth_error_validation_failed)
                500 -> genericMessage(httpCode, R.string.auth_error_server_error)
                else -> genericFromBody(httpCode, errorBody, R.string.auth_error_generate_code_failed)
            }
            AuthOp.Login -> when (httpCode) {
                400 -> genericMessage(httpCode, R.string.auth_error_invalid_request)
                401 -> if (isUserNotFound(errorBody)) {
                    UserNotFoundException(str(R.string.auth_error_user_not_found))
                } else {
                    genericMessage(httpCode, R.string.auth_error_invalid_code_or_user)
                }
                500 -> genericMessage(httpCode, R.string.auth_error_server_error)
                else -> genericFromBody(httpCode, errorBody, R.string.auth_error_login_failed)
            }
            AuthOp.GoogleLogin -> when (httpCode) {
                400 -> genericMessage(httpCode, R.string.auth_error_invalid_request)
                401 -> genericMessage(httpCode, R.string.auth_error_unauthorized)
                500 -> genericMessage(httpCode, R.string.auth_error_server_error)
                else -> genericFromBody(httpCode, errorBody, R.string.auth_error_login_failed)
            }
            // AssignDevice, SendTrackers and Logout single out only 401. Any other status, 500
            // included, gets a fixed English message containing the status number, except that
            // Logout prefers the raw body when there is one.
            AuthOp.AssignDevice -> if (httpCode == 401) {
                genericMessage(httpCode, R.string.auth_error_unauthorized)
            } else {
                GenericAuthException("Failed to assign device: $httpCode", httpCode)
            }
            AuthOp.SendTrackers -> if (httpCode == 401) {
                genericMessage(httpCode, R.string.auth_error_unauthorized)
            } else {
                GenericAuthException("Failed to send trackers: $httpCode", httpCode)
            }
            AuthOp.Logout -> if (httpCode == 401) {
                genericMessage(httpCode, R.string.auth_error_unauthorized)
            } else {
                GenericAuthException(errorBody ?: "Failed to logout: $httpCode", httpCode)
            }
        }
    }

    /**
     * Returns a localized OTP-specific message for OTP-aware
     * operations, or null when no OTP-specific branch applies. Backend error
     * codes are parsed from the response body and mapped to localized user
     * text.
     */
    private fun resolveOtpError(httpCode: Int, errorBody: String?): String? {
        // A null, blank or non-JSON body returns null here, so toAuthException falls through to
        // its status switch.
        val error = errorBody.toBackendAuthError() ?: return null
        return when {
            httpCode == 401 && error.errorCode == OTP_INVALID_ERROR_CODE -> {
                val detail = error.detail.orEmpty()
                // Example: the detail "Invalid code (2 left)" gives 2. A detail mentioning "last
                // attempt" with no count gives 1. Neither gives null, which selects the plain
                // invalid-code string.
                val remaining = ATTEMPTS_LEFT_REGEX.find(detail)
                    ?.groupValues?.getOrNull(1)?.toIntOrNull()
                    ?: if (LAST_ATTEMPT_REGEX.containsMatchIn(detail)) 1 else null
                if (remaining != null) {
                    resourceProvider.getQuantityString(
                        R.plurals.auth_error_otp_attempts_left,
                        remaining,
                        remaining,
                    )
                } else {
                    resourceProvider.getString(R.string.auth_error_otp_invalid)
                }
            }
            httpCode == 403 && error.errorCode == OTP_BLOCKED_ERROR_CODE -> {
                val detail = error.detail.orEmpty()
                val seconds = BLOCKED_SECONDS_REGEX.find(detail)
                    ?.groupValues?.getOrNull(1)?.toIntOrNull()
                // Seconds are rounded up to whole minutes: 61 gives (61+59)/60 = 2, 60 gives 1,
                // and 0 gives 0. Minutes text is only looked for when no seconds value is found.
                val minutes = if (seconds != null) {
                    (seconds + 59) / 60
                } else {
                    BLOCKED_MINUTES_REGEX.find(detail)
                        ?.groupValues?.getOrNull(1)?.toIntOrNull()
                }
                if (minutes != null) {
                    resourceProvider.getQuantityString(
                        R.plurals.auth_error_otp_blocked_minutes,
                        minutes,
                        minutes,
                    )
                } else {
                    resourceProvider.getString(R.string.auth_error_otp_blocked)
                }
            }
            else -> null
        }
    }

    private fun str(res: Int): String = resourceProvider.getString(res)

    private fun genericMessage(httpCode: Int, messageRes: Int): GenericAuthException =
        GenericAuthException(str(messageRes), httpCode)

    /**
     * A non-null body is used word for word as the message, even when it is JSON; the string
     * resource is used only when the body is null.
     */
    private fun genericFromBody(httpCode: Int, errorBody: String?, fallbackRes: Int): GenericAuthException =
        GenericAuthException(errorBody ?: str(fallbackRes), httpCode)

    private companion object {
        // Only these operations get the OTP pre-check; GoogleLogin, AssignDevice, SendTrackers and
        // Logout go straight to the status switch.
        val OTP_AWARE_OPS = setOf(
            AuthOp.Register,
            AuthOp.VerifyEmail,
            AuthOp.GenerateCode,
            AuthOp.Login,
        )
    }
}
