/*
 * Streak progress: the current cycle and day within it, the day entries and grace claims, mapped
 * from snake_case JSON keys.
 */
package com.telmevik.lagomvpn.promo.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RaffleStreak(
    @SerialName("current_cycle") val currentCycle: Int,
    @SerialName("current_day_in_cycle") val currentDayInCycle: Int,
    val days: List<StreakDay>,
    @SerialName("grace_claims") val graceClaims: List<GraceClaim>,
)
