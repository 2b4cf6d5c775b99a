/*
 * Calls the Retrofit banner endpoint and turns the outcome into a CallResult: a Banner becomes
 * Success, other exceptions are logged and returned as Error, and cancellation is rethrown without
 * logging.
 */
package com.telmevik.lagomvpn.promo.data

import android.util.Log
import com.telmevik.lagomvpn.util.network.CallResult
import java.util.concurrent.CancellationException

class PromoRepositoryImpl(private val promoApi: PromoService) : PromoRepository {
    override suspend fun getBanner(): CallResult<Banner> {
        // runCatching also traps CancellationException, so both the logging and the fold below
        // must single it out.
        val result = runCatching { promoApi.getBanner() }
        result.exceptionOrNull()?.let { e ->
            if (e !is CancellationException) {
                Log.e("CallForResult", "Error[${e::class.simpleName}]: ${e.message}")
            }
        }
        return result.fold(
            onSuccess = { CallResult.Success(it) },
            onFailure = { e ->
                // Cancellation must propagate to the caller's coroutine
                if (e is CancellationException) throw e
                CallResult.Error(e)
            }
        )
    }
}
