/*
 * The outcome of one auth call: code sent with an optional lifetime, authenticated, cancelled, or
 * failed with a message.
 */
package com.telmevik.lagomvpn.auth.domain

sealed interface AuthStep {
    data class CodeSent(val ttlSeconds: Int?, val isRegistrationFlow: Boolean) : AuthStep
    data object Authenticated : AuthStep
    data object Cancelled : AuthStep
    data class Failure(val message: String) : AuthStep
}
