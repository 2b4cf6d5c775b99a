/*
 * Carries a display-ready main price and an optional per-month price.
 */
package com.telmevik.lagomvpn.billing.components

data class GooglePriceUi(
    val mainPrice: String,
    val monthlyPrice: String? = null,
)
