/*
 * Fetches raffle data and submits streak visits and claims through RaffleService, turning each
 * outcome into a CallResult. Every public method builds an optional bearer header from
 * TokenStorage. It then picks the slug-scoped endpoint or the unscoped one, depending on whether
 * the slug is blank. The request runs through callForResult, which converts thrown errors into
 * CallResult.Error but lets coroutine cancellation propagate.
 */
package com.telmevik.lagomvpn.promo.data

import android.util.Log

import com.telmevik.lagomvpn.data.TokenStorage
import com.telmevik.lagomvpn.util.network.CallResult

import java.util.concurrent.CancellationException

class RaffleRepositoryImpl(
    private val raffleService: RaffleService,
    private val tokenStorage: TokenStorage,
) : RaffleRepository {

    /**
     * The token is read on each request, so a changed token is used by the next call; a null or
     * blank token gives null, while "abc" gives "Bearer abc".
     */
    private fun authHeader(): String? =
        tokenStorage.getAccessToken()?.takeIf { it.isNotBlank() }?.let { "Bearer $it" }

    // Runs the call, logs failures other than cancellation and wraps the outcome;
    // cancellation is rethrown instead of being wrapped.
    private inline fun <T> callForResult(block: () -> T): CallResult<T> {
        // runCatching catches every Throwable, cancellation included, which is why cancellation is
        // kept out of the log and rethrown in the fold below.
        val result = runCatching(block)
        result.exceptionOrNull()?.let { e ->
            if (e !is CancellationException) {
                Log.e("CallForResult", "Error[${e::class.simpleName}]: ${e.message}")
            }
        }
        return result.fold(
            onSuccess = { CallResult.Success(it) },
            onFailure = { e ->
                if (e is CancellationException) throw e
                CallResult.Error(e)
            },
        )
    }

    override suspend fun getRaffles(): CallResult<List<RaffleCatalogEntry>> =
        callForResult { raffleService.getRaffles(authHeader()) }

    override suspend fun getState(slug: String): CallResult<RaffleStateResponse> =
        callForResult {
            // A blank slug falls back to the unscoped endpoint: "" requests raffle/state, whereas
            // "summer" requests raffles/summer/state; the methods below follow the same rule.
            if (slug.isBlank()) {
                raffleService.getState(authHeader())
            } else {
                raffleService.getStateBySlug(authHeader(), slug)
            }
        }

    override suspend fun postVisit(slug: String): CallResult<StreakVisitResponse> =
        callForResult {
            if (slug.isBlank()) {
                raffleService.postVisit(authHeader())
            } else {
                raffleService.postVisitBySlug(authHeader(), slug)
            }
        }

    override suspend fun claimStreak(slug: String, visitDate: String): CallResult<StreakClaimResponse> =
        callForResult {
            val request = StreakClaimRequest(visitDate)
            if (slug.isBlank()) {
                raffleService.claimStreak(authHeader(), request)
            } else {
                raffleService.claimStreakBySlug(authHeader(), slug, request)
            }
        }

    override suspend fun claimTask(slug: String, code: String): CallResult<TaskClaimResponse> =
        callForResult {
            if (slug.isBlank()) {
                raffleService.claimTask(authHeader(), code)
            } else {
                raffleService.claimTaskBySlug(authHeader(), slug, code)
            }
        }
}
