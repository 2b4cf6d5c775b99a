package com.telmevik.lagomvpn.billing.components

/**
 * Formatted primary and secondary price strings.
 */
internal data class BillingPriceTexts(
    val primary: String,
    val secondary: String,
)
