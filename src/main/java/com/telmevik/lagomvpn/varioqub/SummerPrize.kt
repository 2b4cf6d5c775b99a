/*
 * Two-state summer prize variant, Inactive or Active, each with a raw key.
 */
package com.telmevik.lagomvpn.varioqub

enum class SummerPrize(
    override val raw: String,
) : Variant {
    Inactive("0_inactive"),
    Active("1_active"),
    ;
}
