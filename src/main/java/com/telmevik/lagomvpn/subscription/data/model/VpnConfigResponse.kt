/*
 * Decodes a response whose config array becomes xrayConfig, keeping each element as a raw
 * JsonObject; if the config key is absent, the list is empty.
 */
package com.telmevik.lagomvpn.subscription.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class VpnConfigResponse(
    @SerialName("config") val xrayConfig: List<JsonObject> = emptyList()
)
