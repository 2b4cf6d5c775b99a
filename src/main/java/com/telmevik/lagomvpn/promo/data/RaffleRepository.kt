/*
 * Suspending raffle operations that each return a CallResult; every one except the catalog fetch
 * targets a single raffle by slug.
 */
package com.telmevik.lagomvpn.promo.data

import com.telmevik.lagomvpn.util.network.CallResult

interface RaffleRepository {
    suspend fun getRaffles(): CallResult<List<RaffleCatalogEntry>>

    suspend fun getState(slug: String): CallResult<RaffleStateResponse>

    suspend fun postVisit(slug: String): CallResult<StreakVisitResponse>

    /**
     * visitDate is a plain String, so the caller chooses its format.
     */
    suspend fun claimStreak(slug: String, visitDate: String): CallResult<StreakClaimResponse>

    suspend fun claimTask(slug: String, code: String): CallResult<TaskClaimResponse>
}
