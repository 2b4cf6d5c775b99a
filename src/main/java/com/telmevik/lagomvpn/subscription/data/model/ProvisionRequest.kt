/*
 * Serializable request body carrying a tariff identifier, written to JSON under the key tariff_id.
 */
package com.telmevik.lagomvpn.subscription.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProvisionRequest(
    @SerialName("tariff_id") val tariffId: String
)
