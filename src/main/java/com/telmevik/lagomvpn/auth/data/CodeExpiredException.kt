/*
 * Auth failure that always reports HTTP status 410 and takes only a message.
 */
package com.telmevik.lagomvpn.auth.data

class CodeExpiredException(message: String) : AuthException(message, 410)
