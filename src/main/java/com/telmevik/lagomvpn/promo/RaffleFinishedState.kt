/*
 * Holds the finished-raffle screen state, which starts as loading with no coin count.
 */
package com.telmevik.lagomvpn.promo

data class RaffleFinishedState(
    val isLoading: Boolean = true,
    val coins: Int? = null,
)
