/*
 * Declares the Retrofit endpoints for the raffle catalog, raffle state, streak visits and claims,
 * and task claims. Apart from the catalog, each operation exists in an unscoped form and a form
 * nested under raffles/{slug}. Every method takes the Authorization header value, which Retrofit
 * leaves out of the request when it is null.
 */
package com.telmevik.lagomvpn.promo.data

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface RaffleService {
    @GET("raffles")
    suspend fun getRaffles(@Header("Authorization") jwtToken: String?): List<RaffleCatalogEntry>

    @GET("raffle/state")
    suspend fun getState(@Header("Authorization") jwtToken: String?): RaffleStateResponse

    /**
     * Retrofit URL-encodes the slug before substituting it, so callers pass it unencoded.
     */
    @GET("raffles/{slug}/state")
    suspend fun getStateBySlug(
        @Header("Authorization") jwtToken: String?,
        @Path("slug") slug: String,
    ): RaffleStateResponse

    @POST("streak/visit")
    suspend fun postVisit(@Header("Authorization") jwtToken: String?): StreakVisitResponse

    @POST("raffles/{slug}/streak/visit")
    suspend fun postVisitBySlug(
        @Header("Authorization") jwtToken: String?,
        @Path("slug") slug: String,
    ): StreakVisitResponse

    @POST("streak/claim")
    suspend fun claimStreak(
        @Header("Authorization") jwtToken: String?,
        @Body request: StreakClaimRequest,
    ): StreakClaimResponse

    @POST("raffles/{slug}/streak/claim")
    suspend fun claimStreakBySlug(
        @Header("Authorization") jwtToken: String?,
        @Path("slug") slug: String,
        @Body request: StreakClaimRequest,
    ): StreakClaimResponse

    @POST("tasks/{code}/claim")
    suspend fun claimTask(
        @Header("Authorization") jwtToken: String?,
        @Path("code") code: String,
    ): TaskClaimResponse

    /**
     * Both placeholders are filled from their own parameters; the task code travels only in the
     * path, with no request body.
     */
    @POST("raffles/{slug}/tasks/{code}/claim")
    suspend fun claimTaskBySlug(
        @Header("Authorization") jwtToken: String?,
        @Path("slug") slug: String,
        @Path("code") code: String,
    ): TaskClaimResponse
}
