package com.telmevik.lagomvpn.auth.util

/**
 * Sealed, so a `when` over these subtypes must cover every case. Only Unknown keeps the original
 * exception as its cause; the others carry just a message.
 */
sealed class GoogleAuthException(
    message: String,
    cause: Exception? = null
) : Exception(message, cause) {

    /** User cancelled the sign-in flow */
    class UserCancelled : GoogleAuthException("User cancelled Google Sign-In")

    /** No valid credentials found */
    class NoCredential(message: String = "No suitable credentials found") : GoogleAuthException(message)

    /** Network connectivity issue */
    class NetworkError(message: String = "Network error during Google Sign-In") : GoogleAuthException(message)

    /** Invalid token signature or parsing error */
    class InvalidSignature(message: String = "Invalid token signature") : GoogleAuthException(message)

    /** App not properly configured */
    class AppNotConfigured(message: String = "App not properly configured in Google Cloud Console") : GoogleAuthException(message)

    /** Invalid configuration or request */
    class InvalidConfiguration(message: String = "Invalid Google auth configuration") : GoogleAuthException(message)

    /** Unknown error type */
    class Unknown(cause: Exception? = null) : GoogleAuthException("Unknown error during Google Sign-In", cause)

    companion object {
        private const val TAG = "GoogleAuthException"
    }
}
