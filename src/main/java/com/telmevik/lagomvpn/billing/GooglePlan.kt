/*
 * Holds one subscription offer's product, base plan, offer token, currency, billing period and
 * price.
 */
package com.telmevik.lagomvpn.billing

data class GooglePlan(
    val productId: String,
    val basePlanId: String?,
    val offerToken: String,
    val currencyCode: String?,
    val billingPeriod: String?,
    val priceAmountMicros: Long?,
)
