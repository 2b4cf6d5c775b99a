/*
 * Decodes a streak-claim reply from JSON, mapping the snake_case keys to coins awarded and the new
 * balance.
 */
package com.telmevik.lagomvpn.promo.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StreakClaimResponse(
    @SerialName("coins_awarded") val coinsAwarded: Int,
    @SerialName("new_balance") val newBalance: Int,
)
