/*
 * Retrofit endpoint fetching one background task's current state; pollBackgroundTask calls it
 * repeatedly.
 */
package com.telmevik.lagomvpn.network.backgroundtask

import retrofit2.http.GET
import retrofit2.http.Path

interface BackgroundTaskApi {
    @GET("/api/v2/background-tasks/{taskId}")
    suspend fun getBackgroundTask(@Path("taskId") taskId: String): BackgroundTaskState
}
