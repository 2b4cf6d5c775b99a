/*
 * Serializable raffle user record; tickets and guaranteed prizes fall back to their defaults when
 * absent from decoded input.
 */
package com.telmevik.lagomvpn.promo.data

import kotlinx.serialization.Serializable

@Serializable
data class RaffleUser(
  val id: String,
  val coins: Int,
  val tickets: RaffleTickets = RaffleTickets(),
  val guaranteed: List<GuaranteedPrize> = emptyList()
)
