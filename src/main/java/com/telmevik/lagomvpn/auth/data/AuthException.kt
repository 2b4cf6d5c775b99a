/*
 * Sealed base for auth failures, carrying the HTTP status with the message.
 */
package com.telmevik.lagomvpn.auth.data

sealed class AuthException(message: String, val httpCode: Int) : Exception(message)
