/*
 * Immutable display data for one daily raffle reward: amount text, state, and an optional visit
 * date.
 */
package com.telmevik.lagomvpn.promo.component

internal data class RaffleDailyRewardUi(
    val amountText: String,
    val state: RaffleRewardItemState,
    val visitDate: String?,
)
