/*
 * Converts any exception raised during Google Sign-In into a GoogleAuthException by matching
 * substrings of the exception's simple class name, canonical class name and message. Every input
 * is logged first, and the branches are tested top to bottom, so the first match decides the
 * result.
 */
package com.telmevik.lagomvpn.auth.util

import android.util.Log

object GoogleAuthExceptionMapper {
    private const val TAG = "GoogleAuthExceptionMapper"

    /**
     * Order matters because cancellation is tested first and also matches the message text: an
     * exception whose message contains "Cancel" in any case becomes UserCancelled, whatever its
     * class.
     */
    fun mapException(exception: Exception): GoogleAuthException {
        val className = exception.javaClass.simpleName
        // canonicalName is null for anonymous or local classes, so it falls back to an empty
        // string and those canonical-name checks simply fail.
        val canonicalName = exception.javaClass.canonicalName ?: ""
        val message = exception.message ?: ""

        Log.e(TAG, "Mapping exception: ${exception.javaClass.canonicalName}: ${exception.message}", exception)

        return when {
            className.contains("UserCancellation") ||
            canonicalName.contains("UserCancellation") ||
            className.contains("Cancellation") ||
            canonicalName.contains("CancellationException") ||
            message.contains("cancel", ignoreCase = true) -> {
                GoogleAuthException.UserCancelled()
            }

            className.contains("Network") ||
            canonicalName.contains("NetworkException") -> {
                GoogleAuthException.NetworkError(
                    message = exception.message ?: "Network error"
                )
            }

            className.contains("InvalidSignature") ||
            canonicalName.contains("InvalidSignatureException") -> {
                GoogleAuthException.InvalidSignature(
                    message = exception.message ?: "Invalid signature"
                )
            }

            // Invalid request, unsupported and provider configuration failures all map to one
            // InvalidConfiguration type, keeping the source message when there is one.
            className.contains("InvalidRequest") ||
            canonicalName.contains("InvalidRequestException") ||
            className.contains("Unsupported") ||
            canonicalName.contains("UnsupportedException") ||
            className.contains("ProviderConfiguration") ||
            canonicalName.contains("ProviderConfigurationException") -> {
                GoogleAuthException.InvalidConfiguration(
                    message = exception.message ?: "Invalid request"
                )
            }

            className.contains("NoCredential") ||
            canonicalName.contains("NoCredentialException") -> {
                GoogleAuthException.NoCredential(
                    message = exception.message ?: "No credentials"
                )
            }

            // Token parsing failures share the InvalidSignature type, but the message is prefixed
            // so they can still be told apart in logs.
            className.contains("GoogleIdTokenParsing") ||
            canonicalName.contains("GoogleIdTokenParsingException") -> {
                GoogleAuthException.InvalidSignature(
                    message = "Token parsing failed: ${exception.message}"
                )
            }

            else -> {
                // Unknown keeps the original exception as its cause, so its stack trace is not
                // lost.
                Log.e(TAG, "Unknown exception type", exception)
                GoogleAuthException.Unknown(exception)
            }
        }
    }
}
