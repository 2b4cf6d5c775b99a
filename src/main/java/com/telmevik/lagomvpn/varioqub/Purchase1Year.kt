/*
 * One-year purchase variants, each with a raw key and an optional provider; Default has no
 * provider.
 */
package com.telmevik.lagomvpn.varioqub

enum class Purchase1Year(
    override val raw: String,
    val provider: String?,
) : Variant {
    Default("1_default", null),
    Wata("2_wata", "WATA"),
    ;
}
