/*
 * Two variants that say whether authorization is required from the tariff.
 */
package com.telmevik.lagomvpn.varioqub

enum class AuthFromTariff(override val raw: String) : Variant {
    NoAuth("0_no_auth"),
    AuthRequired("1_auth_required")
}
