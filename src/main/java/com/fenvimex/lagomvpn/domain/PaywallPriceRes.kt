/*
 * Groups the string resource ids for each tariff's per-period and total price.
 */
package com.fenvimex.lagomvpn.domain

internal data class PaywallPriceRes(
    val weekly: Int,

    val oneMonthMonthly: Int,
    val oneMonthFull: Int,

    val threeMonthsMonthly: Int,
    val threeMonthsTotal: Int,

    val yearMonthly: Int,
    val yearTotal: Int
)
