/*
 * Auth failure that always reports HTTP status 400 and takes only a message.
 */
package com.telmevik.lagomvpn.auth.data

class InvalidCodeException(message: String) : AuthException(message, 400)
