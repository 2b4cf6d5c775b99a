/*
 * Auth failure that always reports HTTP status 404 and takes only a message.
 */
package com.telmevik.lagomvpn.auth.data

class UserNotFoundException(message: String) : AuthException(message, 404)
