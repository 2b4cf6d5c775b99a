/*
 * Counts raffle tickets for each prize; the serialized keys start with digits, which a Kotlin
 * property name cannot do, so SerialName maps them.
 */
package com.telmevik.lagomvpn.promo.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each count defaults to zero, so input that lacks a prize key still decodes.
 */
@Serializable
data class RaffleTickets(
    @SerialName("100k_prize")
    val prize100k: Int = 0,
    @SerialName("1_year_prize")
    val prize1Year: Int = 0,
    @SerialName("1_month_prize")
    val prize1Month: Int = 0
)
