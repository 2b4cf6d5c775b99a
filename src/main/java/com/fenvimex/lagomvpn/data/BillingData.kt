/*
 * Describes one purchasable tariff: its store id, name and string resources for its prices.
 */
package com.fenvimex.lagomvpn.data

data class BillingData (
    val id: String,
    val name: String,
    val periodTitle: Int,
    val costPerMonth: Int,
    val costNow: Int? = null,
    val discount: Boolean = false,
    val discountPercent: Int? = null
)
