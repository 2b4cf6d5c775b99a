/*
 * Holds the TCP and UDP outbound statuses, which kotlinx.serialization maps from the snake_case
 * keys tcp_outbound and udp_outbound.
 */
package com.telmevik.lagomvpn.main.domain.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Observatory(
    @SerialName("tcp_outbound")
    val tcpOutbound: OutboundStatus,
    @SerialName("udp_outbound")
    val udpOutbound: OutboundStatus
)
