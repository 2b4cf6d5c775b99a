/*
 * Auth failure whose HTTP status comes from the caller rather than being fixed.
 */
package com.telmevik.lagomvpn.auth.data

class GenericAuthException(message: String, httpCode: Int) : AuthException(message, httpCode)
