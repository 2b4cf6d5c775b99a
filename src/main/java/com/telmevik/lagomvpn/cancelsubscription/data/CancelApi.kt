/*
 * Declares the Retrofit endpoints that turn subscription auto-renewal off and on; both use the
 * same renewals path and differ only in HTTP method.
 */
package com.telmevik.lagomvpn.cancelsubscription.data

import com.telmevik.lagomvpn.cancelsubscription.domain.CancelRequestBody
import com.telmevik.lagomvpn.network.backgroundtask.AcceptedTaskResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface CancelApi {

    /**
     * Callers that omit platform send ANDROID_APP as the query value.
     */
    @DELETE("/api/v2/subscriptions/{subscriptionId}/renewals")
    suspend fun cancelRenewal(
        @Path("subscriptionId") subscriptionId: String,
        @Query("platform") platform: String = "ANDROID_APP",
    ): AcceptedTaskResponse

    /**
     * Returns a task handle rather than a final outcome, like the DELETE call.
     */
    @POST("/api/v2/subscriptions/{subscriptionId}/renewals")
    suspend fun resumeRenewal(
        @Path("subscriptionId") subscriptionId: String,
        @Body body: CancelRequestBody,
    ): AcceptedTaskResponse
}
