/*
 * Serializable record of one streak visit claim, with JSON keys mapped from snake_case.
 */
package com.telmevik.lagomvpn.promo.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GraceClaim(
    @SerialName("visit_date") val visitDate: String,
    @SerialName("day_in_streak") val dayInStreak: Int,
    val reward: Int
)
