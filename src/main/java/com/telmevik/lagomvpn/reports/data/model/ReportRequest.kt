/*
 * Request body for a bug report; three fields get snake_case JSON keys through SerialName, while
 * message keeps its Kotlin name.
 */
package com.telmevik.lagomvpn.reports.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class ReportRequest(
    @SerialName("user_name") val userName: String,
    val message: String,
    @SerialName("device_name") val deviceName: String,
    @SerialName("device_OS") val deviceOS: String
)
