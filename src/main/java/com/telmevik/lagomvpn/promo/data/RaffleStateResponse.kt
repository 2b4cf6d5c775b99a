/*
 * Serializable snapshot holding the user, streak, task list and raffle info.
 */
package com.telmevik.lagomvpn.promo.data

import kotlinx.serialization.Serializable

@Serializable
data class RaffleStateResponse(
    val user: RaffleUser,
    val streak: RaffleStreak,
    val tasks: List<RaffleTask>,
    val raffle: RaffleInfo,
)
