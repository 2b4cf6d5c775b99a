/*
 * Serializable response that maps the snake_case subscription_id and tariff_id keys; every field,
 * including error, is nullable.
 */
package com.telmevik.lagomvpn.cancelsubscription.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class CancelResponse(
    @SerialName("subscription_id")
    val subscriptionId: String?,
    @SerialName("tariff_id")
    val tariffId: String?,
    val error: String?
)
