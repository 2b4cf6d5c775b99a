/*
 * Describes one serializable raffle task, with its status and the reward it grants.
 */
package com.telmevik.lagomvpn.promo.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The approve_at time stays a raw string, and it decodes to null when that key is absent.
 */
@Serializable
data class RaffleTask(
    val code: String,
    val status: TaskStatus,
    val reward: Int,
    @SerialName("approve_at")
    val approveAt: String? = null,
)
