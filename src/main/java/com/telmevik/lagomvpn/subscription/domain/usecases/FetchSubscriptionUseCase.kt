/*
 * Loads subscription info from the repository and calls again after a pause while the answer is an
 * HTTP 404 or, when asked, a tariff that is not pro yet. The loop makes at most three calls, and
 * one more call after it is returned whatever it yields, so callers always get a real repository
 * result.
 */
package com.telmevik.lagomvpn.subscription.domain.usecases

import android.util.Log
import com.telmevik.lagomvpn.subscription.domain.SubscriptionInfo
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.util.network.CallResult
import kotlinx.coroutines.delay
import retrofit2.HttpException

class FetchSubscriptionUseCase(
    private val vpnConfigRepository: VpnConfigRepository
) {
    companion object {
        private const val TAG = "FetchSubscriptionUseCase"
        private const val INITIAL_RETRY_DELAY_MS = 1_000L
        private const val MAX_RETRY_DELAY_MS = 3_000L
        private const val MAX_RETRY_ATTEMPTS = 4
    }

    /**
     * Fetches subscription info with retry logic for newly registered users.
     * Retries with exponential backoff starting at 1 second, up to 3 seconds.
     *
     * @param waitForPro If true, retries until the user has an active PRO subscription,
     *                   not just until the 404 error goes away.
     */
    suspend fun execute(waitForPro: Boolean = false): CallResult<SubscriptionInfo> {
        var delayMs = INITIAL_RETRY_DELAY_MS
        var lastResult: CallResult<SubscriptionInfo>

        // With MAX_RETRY_ATTEMPTS at 4 the loop calls three times, waiting 1000, 2000 and then
        // 3000 ms (4000 capped), about six seconds in all before the final call.
        repeat(MAX_RETRY_ATTEMPTS - 1) { attempt ->
            lastResult = vpnConfigRepository.loadRemoteSubscriptionInfo()

            val shouldRetry = lastResult.isTransientSubscriptionNotFound() ||
                    (waitForPro && lastResult.isNotProYet())

            if (!shouldRetry) {
                return lastResult
            }

            // attempt is zero-based and counts the calls already made, so the coming call is
            // number attempt + 2.
            Log.d(TAG, "Subscription not ready (waitForPro=$waitForPro), retrying in ${delayMs}ms (attempt ${attempt + 2}/$MAX_RETRY_ATTEMPTS)...")
            delay(delayMs)
            delayMs = (delayMs * 2).coerceAtMost(MAX_RETRY_DELAY_MS)
        }

        return vpnConfigRepository.loadRemoteSubscriptionInfo()
    }

    private fun CallResult<SubscriptionInfo>.isTransientSubscriptionNotFound(): Boolean {
        return (this as? CallResult.Error)?.error?.isTransientSubscriptionNotFoundError() == true
    }

    private fun CallResult<SubscriptionInfo>.isNotProYet(): Boolean {
        // Errors and results with no tariff do not count as waiting for pro, so they end the
        // retries.
        val info = (this as? CallResult.Success<SubscriptionInfo>)?.data ?: return false
        val tariff = info.tariff ?: return false
        return !tariff.isPro
    }

    private fun Throwable.isTransientSubscriptionNotFoundError(): Boolean {
        // Only a Retrofit 404 is retried; other HTTP codes and other failures are returned at
        // once.
        val httpException = this as? HttpException ?: return false
        return httpException.code() == 404
    }
}
