/*
 * Models a background task's state as parsed from JSON, along with the errors that polling can end
 * with.
 */
package com.telmevik.lagomvpn.network.backgroundtask

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * error_code and error_message are optional and become null when absent.
 */
@Serializable
data class BackgroundTaskState(
    val status: String,
    @SerialName("error_code") val errorCode: String? = null,
    @SerialName("error_message") val errorMessage: String? = null,
)

/**
 * Why [pollBackgroundTask] gave up on a task.
 */
sealed class TaskError(message: String?) : Exception(message) {
    class Timeout : TaskError("Background task timed out")
    class Rejected(val code: String?, message: String?) : TaskError(message)
    class Failed(val code: String?, message: String?) : TaskError(message)
}
