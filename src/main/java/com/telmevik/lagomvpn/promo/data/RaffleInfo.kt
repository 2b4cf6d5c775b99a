/*
 * Serializable raffle summary whose dates stay plain strings, read from the snake_case start_date
 * and end_date keys.
 */
package com.telmevik.lagomvpn.promo.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RaffleInfo(
    val status: RaffleStatus,
    @SerialName("start_date") val startDate: String,
    @SerialName("end_date") val endDate: String,
)
