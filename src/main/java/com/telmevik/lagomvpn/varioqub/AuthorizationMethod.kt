package com.telmevik.lagomvpn.varioqub

/**
 * Plain enum of three authorization methods, with no raw string value.
 */
enum class AuthorizationMethod {
    EMAIL,
    GOOGLE,
    TELEGRAM
}
