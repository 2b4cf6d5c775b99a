/*
 * Raw paywall_tarrifs values; Sticky carries 0_current and is the fallback.
 */
package com.telmevik.lagomvpn.varioqub

enum class PaywallButtonPosition(override val raw: String) : Variant {
    Sticky("0_current"),
    BelowAll("1_below");
}
