/*
 * Decodes one streak day from JSON, and visitDate falls back to null when the visit_date key is
 * absent.
 */
package com.telmevik.lagomvpn.promo.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StreakDay(
    val day: Int,
    @SerialName("visit_date") val visitDate: String? = null,
    val reward: Int,
    val status: StreakDayStatus,
)
