/*
 * Lists the states a streak day can be in, each read from and written as a lowercase JSON string
 * through SerialName.
 */
package com.telmevik.lagomvpn.promo.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class StreakDayStatus {
    @SerialName("claimed") CLAIMED,
    @SerialName("claimable") CLAIMABLE,
    @SerialName("future") FUTURE,
}
