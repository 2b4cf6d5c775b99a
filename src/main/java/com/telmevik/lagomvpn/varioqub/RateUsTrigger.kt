/*
 * Rate-us trigger variants: after the first connect or after the third.
 */
package com.telmevik.lagomvpn.varioqub

enum class RateUsTrigger(
    override val raw: String,
) : Variant {
    AfterFirstConnect("1_after_1st_connect"),
    AfterThirdConnect("2_after_3rd_connect"),
    ;
}
