/*
 * Deserializes a task-acceptance reply, mapping JSON keys task_id and status_url onto camelCase
 * properties.
 */
package com.telmevik.lagomvpn.network.backgroundtask

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AcceptedTaskResponse(
    val status: String,
    @SerialName("task_id") val taskId: String,
    @SerialName("status_url") val statusUrl: String,
)
