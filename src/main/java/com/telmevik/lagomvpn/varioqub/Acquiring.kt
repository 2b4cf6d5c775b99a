/*
 * Enum of acquiring variants, each pairing a raw string with an optional provider name.
 */
package com.telmevik.lagomvpn.varioqub

enum class Acquiring(
    override val raw: String,
    val provider: String?
) : Variant {
    None("", null),
    Yookassa("1_yookassa", "YOOKASSA"),
    Moneta("2_moneta", "MONETA")
}
