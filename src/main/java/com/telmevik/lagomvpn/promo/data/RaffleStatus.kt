/*
 * Raffle lifecycle states, each decoded from the lowercase JSON string set by its SerialName
 * annotation.
 */
package com.telmevik.lagomvpn.promo.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class RaffleStatus {
    @SerialName("upcoming") UPCOMING,
    @SerialName("active") ACTIVE,
    @SerialName("drawing") DRAWING,
    @SerialName("finished") FINISHED,
}
