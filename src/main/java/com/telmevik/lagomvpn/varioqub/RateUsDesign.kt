/*
 * Rate-us design variants, each identified by its raw string key.
 */
package com.telmevik.lagomvpn.varioqub

enum class RateUsDesign(
    override val raw: String,
) : Variant {
    Current("0_current"),
    BottomSheet("1_bottomsheet"),
    Fullscreen("2_fullscreen"),
    ;
}
