/*
 * Support channels that SupportMethodsConfig can enable; unlike the variant enums, these have no
 * raw keys.
 */
package com.telmevik.lagomvpn.varioqub

enum class SupportMethod {
    EMAIL, CHAT, TELEGRAM
}
