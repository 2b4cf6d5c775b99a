/*
 * Liveness, delay, tag and last-seen and last-try times of one outbound; no field has a default,
 * so decoding requires every key.
 */
package com.telmevik.lagomvpn.main.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OutboundStatus(
    val alive: Boolean,
    val delay: Int,
    @SerialName("outbound_tag")
    val outboundTag: String,
    @SerialName("last_seen_time")
    val lastSeenTime: Long,
    @SerialName("last_try_time")
    val lastTryTime: Long
)
