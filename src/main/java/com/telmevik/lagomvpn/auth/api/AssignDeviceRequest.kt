/*
 * Body for assignDevice, serializing the device ID under the key device_id.
 */
package com.telmevik.lagomvpn.auth.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AssignDeviceRequest(
    @SerialName("device_id") val deviceId: String
)
