package com.telmevik.lagomvpn.promo.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Server response to a task claim attempt.
 *
 * @property status The task's status after the claim.
 * @property coinsAwarded The number of coins awarded, if any.
 * @property newBalance The user's new coin balance, if sent.
 * @property approveAt The approval time as sent by the server, if any.
 */
@Serializable
data class TaskClaimResponse(
    val status: TaskStatus,
    @SerialName("coins_awarded")
    val coinsAwarded: Int? = null,
    @SerialName("new_balance")
    val newBalance: Int? = null,
    @SerialName("approve_at")
    val approveAt: String? = null,
)
