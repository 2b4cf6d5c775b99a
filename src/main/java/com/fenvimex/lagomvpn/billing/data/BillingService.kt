/*
 * Retrofit interface for the billing API, where the free-tariff switch is an HTTP DELETE on the
 * paid subscription that returns an accepted background task.
 */
package com.fenvimex.lagomvpn.billing.data

import com.telmevik.lagomvpn.network.backgroundtask.AcceptedTaskResponse
import retrofit2.http.DELETE
import retrofit2.http.Path
import retrofit2.http.Query

interface BillingService {
    @DELETE("/api/v2/paid-subscriptions/{subscriptionId}")
    suspend fun changeToFreeTariff(
        @Path("subscriptionId") subscriptionId: String,
        @Query("platform") platform: String,
        @Query("is_small_free_tariff") isSmallFreeTariff: Boolean = true,
    ): AcceptedTaskResponse
}
