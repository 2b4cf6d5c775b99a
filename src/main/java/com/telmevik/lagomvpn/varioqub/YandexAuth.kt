/*
 * Authentication variants, the current flow or the alternative one, each keyed by raw.
 */
package com.telmevik.lagomvpn.varioqub

enum class YandexAuth(
    override val raw: String,
) : Variant {
    Current("0_current"),
    Yandex("1_yandex"),
    ;
}
