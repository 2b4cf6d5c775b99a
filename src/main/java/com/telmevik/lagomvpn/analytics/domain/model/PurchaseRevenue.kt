/*
 * Carries one purchase's price, currency code and product id as plain values.
 */
package com.telmevik.lagomvpn.analytics.domain.model

data class PurchaseRevenue(
    val priceMicros: Long,
    val currencyCode: String,
    val productId: String,
)
