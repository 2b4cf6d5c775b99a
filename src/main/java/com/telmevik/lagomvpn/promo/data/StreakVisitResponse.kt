package com.telmevik.lagomvpn.promo.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Server's answer to a visit ping.
 *
 * @property streakDay The current day count in the streak.
 * @property isNewVisitToday True if this is a new visit today.
 */
@Serializable
data class StreakVisitResponse(
    @SerialName("streak_day")
    val streakDay: Int,
    @SerialName("is_new_visit_today")
    val isNewVisitToday: Boolean,
)
