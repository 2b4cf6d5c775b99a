/*
 * Holds one raffle info entry; its exchange table stays hidden unless the flag is set true.
 */
package com.telmevik.lagomvpn.promo.component

internal data class RaffleInfoItemUi(
    val iconRes: Int,
    val title: String,
    val description: String,
    val showExchangeTable: Boolean = false
)
