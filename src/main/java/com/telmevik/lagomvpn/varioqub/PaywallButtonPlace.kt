/*
 * Raw paywall_button_place values; Current is the registered fallback.
 */
package com.telmevik.lagomvpn.varioqub

enum class PaywallButtonPlace(override val raw: String) : Variant {
    Current("0_current"),
    Old("1_old");
}
