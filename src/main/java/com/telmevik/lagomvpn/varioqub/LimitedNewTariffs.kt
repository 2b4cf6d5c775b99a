/*
 * Raw limited_new_tarrifs values; any variant but Current enables the offer.
 */
package com.telmevik.lagomvpn.varioqub

enum class LimitedNewTariffs(override val raw: String) : Variant {
    Current("0_current"),
    All("1_minus_10_all"),
    Year("2_minus_10_year"),
    Quarter("3_minus_10_quarter"),
    Month("4_minus_10_month");
}
