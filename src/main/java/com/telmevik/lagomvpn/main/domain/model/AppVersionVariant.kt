/*
 * Three app version states, with NOT_RECEIVED kept separate from NOT_ACTUAL.
 */
package com.telmevik.lagomvpn.main.domain.model

enum class AppVersionVariant {
    ACTUAL,
    NOT_ACTUAL,
    NOT_RECEIVED,
}
