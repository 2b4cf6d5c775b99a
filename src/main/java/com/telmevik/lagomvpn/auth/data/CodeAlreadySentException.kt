/*
 * Auth failure that always reports HTTP status 429 and takes only a message.
 */
package com.telmevik.lagomvpn.auth.data

class CodeAlreadySentException(message: String) : AuthException(message, 429)
