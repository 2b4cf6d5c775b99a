/*
 * Auth failure that always reports HTTP status 409 and takes only a message.
 */
package com.telmevik.lagomvpn.auth.data

class UserAlreadyExistsException(message: String) : AuthException(message, 409)
