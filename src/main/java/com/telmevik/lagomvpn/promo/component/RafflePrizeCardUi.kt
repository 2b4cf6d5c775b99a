/*
 * Holds display text for one raffle prize card, with coin and ticket amounts kept as strings.
 */
package com.telmevik.lagomvpn.promo.component

internal data class RafflePrizeCardUi(
    val tag: String,
    val title: String,
    val exchangeCoins: String,
    val ticketsText: String
)
