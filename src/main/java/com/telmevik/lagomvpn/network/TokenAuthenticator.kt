/*
 * OkHttp authenticator that answers a 401 by retrying the request with a newer access token, and
 * calls TokenRefresher when the stored token is the one that just failed. authenticate drops
 * non-401s, 401s from the refresh endpoint, second retries, sessions with no refresh token, and
 * requests that arrive within a short cooldown after a failed refresh. Otherwise one thread owns a
 * refresh flight while concurrent callers wait on its latch. The owner saves new tokens through
 * cookieExtractor, records failures for the cooldown and clears the shared flight when done. A
 * rejected refresh token clears all tokens and calls onForceLogout.
 */
package com.telmevik.lagomvpn.network

import android.os.SystemClock
import android.util.Log
import com.telmevik.lagomvpn.util.network.CookieExtractor
import java.net.SocketTimeoutException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.atomicfu.atomic
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class TokenAuthenticator(
    private val cookieExtractor: CookieExtractor,
    private val tokenRefresher: TokenRefresher,
    private val onForceLogout: (() -> Unit)? = null
) : Authenticator {

    /**
     * Outcome of one refresh attempt. Only NetworkFailure starts the cooldown, and ForceLogout has
     * already cleared the stored tokens.
     */
    private sealed interface RefreshResult {
        data object Success : RefreshResult
        data object ForceLogout : RefreshResult
        data object NetworkFailure : RefreshResult
    }

    /**
     * One shared refresh. complete runs once, from refreshAsOwner's finally block, and sets
     * succeeded before opening the latch, so a waiter that sees the latch open reads the final
     * result.
     */
    private class RefreshFlight {
        val latch = CountDownLatch(1)
        val succeeded = atomic(false)

        fun complete(success: Boolean) {
            succeeded.value = success
            latch.countDown()
        }
    }

    /**
     * Non-null while a refresh runs. It is published and cleared only by compare-and-set.
     */
    private val refreshInFlight = atomic<RefreshFlight?>(null)
    /**
     * elapsedRealtime of the last failed refresh, or 0 when the last owner's refresh did not end
     * in NetworkFailure or an exception.
     */
    private val refreshFailedAt = atomic(0L)

    override fun authenticate(route: Route?, response: Response): Request? {
        if (response.code != HTTP_UNAUTHORIZED) return null

        val path = response.request.url.encodedPath

        // A 401 from the refresh endpoint itself is not retried, which keeps a refresh from
        // feeding back into this authenticator.
        if (path.endsWith(AUTH_REFRESH_PATH)) {
            Log.w(TAG, "Skip token refresh because refresh endpoint returned 401")
            return null
        }

        // attempt counts this response plus its prior responses. The first 401 gives 1, and a 401
        // on an already retried request gives 2, which stops the retries.
        val attempt = responseCount(response)
        if (attempt >= 2) {
            Log.w(TAG, "Skip auth retry: attempt=$attempt url=${response.request.url}")
            return null
        }

        if (!cookieExtractor.hasRefreshToken()) return null

        val requestAuthHeader = response.request.header("Authorization")
        val requestToken = requestAuthHeader?.removePrefix("Bearer ")?.trim()

        val lastFailure = refreshFailedAt.value
        // Example: a failure recorded at 10000 ms means a 401 at 12000 ms gives 2000 < 3000 and is
        // skipped, while a 401 at 13000 ms may refresh again.
        if (lastFailure > 0 && SystemClock.elapsedRealtime() - lastFailure < REFRESH_COOLDOWN_MS) {
            Log.w(TAG, "Refresh on cooldown, skipping")
            return null
        }

        // If another refresh has already stored a token that differs from the one this request
        // sent, retry with it and skip a new refresh.
        val newAccessToken = cookieExtractor.getAccessToken()
        if (!newAccessToken.isNullOrBlank() && newAccessToken != requestToken) {
            return buildAuthenticatedRequest(response, newAccessToken)
        }

        // Only one caller becomes owner of a flight. The others receive the same flight and wait
        // on it below.
        val (flight, isOwner) = acquireRefreshFlight()

        if (isOwner) {
            val owned = refreshAsOwner(flight)
            if (!owned) return null
            val token = cookieExtractor.getAccessToken()
            return if (!token.isNullOrBlank()) {
                Log.i(TAG, "Token refresh completed successfully; retrying: $path")
                buildAuthenticatedRequest(response, token)
            } else {
                Log.e(TAG, "Refresh ok but access_token blank after save")
                null
            }
        }

        // Waiters block for up to 30 seconds. A timeout or a failed flight returns null, so the
        // 401 reaches the caller.
        val completed = flight.latch
            .await(REFRESH_WAIT_TIMEOUT_SEC, TimeUnit.SECONDS)

        if (!completed || !flight.succeeded.value) {
            Log.w(TAG, "Refresh failed or timed out in other thread, giving up")
            return null
        }

        val refreshedToken = cookieExtractor.getAccessToken()
        if (refreshedToken.isNullOrBlank()) {
            Log.e(TAG, "Waiter: access_token blank after refresh")
            return null
        }

        Log.i(TAG, "Token refresh completed by another thread; retrying: $path")
        return buildAuthenticatedRequest(response, refreshedToken)
    }

    private fun acquireRefreshFlight(): Pair<RefreshFlight, Boolean> {
        // The loop repeats when another thread publishes a flight between the read and the
        // compare-and-set, and the next pass joins that flight.
        while (true) {
            val current = refreshInFlight.value
            if (current != null) return current to false

            val next = RefreshFlight()
            if (refreshInFlight.compareAndSet(expect = null, update = next)) {
                return next to true
            }
        }
    }

    private fun refreshAsOwner(flight: RefreshFlight): Boolean {
        // Declared outside try so the finally block can report the outcome. It stays false if
        // doRefreshToken throws.
        var success = false
        return try {
            val result = doRefreshToken()
            // Success and ForceLogout reset the cooldown to 0. ForceLogout does not start it
            // because the tokens are already gone.
            refreshFailedAt.value =
                if (result == RefreshResult.NetworkFailure) SystemClock.elapsedRealtime() else 0L
            success = (result == RefreshResult.Success)
            success
        } catch (e: Throwable) {
            Log.e(TAG, "Unexpected error during refresh: ${e.message}", e)
            refreshFailedAt.value = SystemClock.elapsedRealtime()
            false
        } finally {
            flight.complete(success)
            // CAS with the same instance we published, so a newer flight is never cleared.
            refreshInFlight.compareAndSet(expect = flight, update = null)
        }
    }

    private fun doRefreshToken(): RefreshResult {
        val idempotencyKey = cookieExtractor.getOrCreateIdempotencyKey()
        Log.d(TAG, "Refresh attempt with idempotency key: $idempotencyKey")

        // A socket timeout gets one more attempt with the same idempotency key. Any other
        // exception, or a failure on that second attempt, counts as NetworkFailure.
        val result = try {
            tokenRefresher.refreshTokenCall(idempotencyKey).execute()
        } catch (e: SocketTimeoutException) {
            Log.w(TAG, "Refresh timeout, retry once (same idempotency key)", e)
            try {
                tokenRefresher.refreshTokenCall(idempotencyKey).execute()
            } catch (retryEx: Throwable) {
                Log.e(TAG, "Refresh retry failed: ${retryEx.message}", retryEx)
                return RefreshResult.NetworkFailure
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Refresh call threw: ${e.message}", e)
            return RefreshResult.NetworkFailure
        }

        if (!result.isSuccessful) {
            val code = result.code()
            Log.e(TAG, "Refresh HTTP error: $code")

            // HTTP 401 from the refresh endpoint means the refresh token itself
            // is invalid/expired — clear tokens and force logout.
            if (code == HTTP_UNAUTHORIZED) {
                // The two branches differ only in their log message, and both end in the same
                // logout.
                val errorBody = result.errorBody()?.string().orEmpty()
                if (errorBody.contains(ERROR_REFRESH_TOKEN_REUSE)) {
                    Log.e(TAG, "Refresh token reuse detected -> force logout")
                } else {
                    Log.e(TAG, "Refresh token expired or revoked -> force logout")
                }
                cookieExtractor.clearAll()
                onForceLogout?.invoke()
                return RefreshResult.ForceLogout
            }

            // HTTP errors other than 401 are treated like network failures and start the cooldown.
            return RefreshResult.NetworkFailure
        }

        val tokens = result.body()
        if (tokens == null || tokens.accessToken.isNullOrBlank()) {
            Log.e(TAG, "Refresh body null or accessToken blank")
            return RefreshResult.NetworkFailure
        }

        // When the response has no refresh token, the current one is saved again.
        val currentRefresh = cookieExtractor.getRefreshToken()
        cookieExtractor.saveTokens(
            accessToken = tokens.accessToken,
            refreshToken = tokens.refreshToken ?: currentRefresh
        )
        // The key is cleared only after the tokens are saved, so a failed attempt reuses the same
        // key next time.
        cookieExtractor.clearIdempotencyKey()
        Log.i(TAG, "Token refresh API succeeded and tokens were saved")
        return RefreshResult.Success
    }

    private fun buildAuthenticatedRequest(response: Response, accessToken: String): Request {
        return response.request.newBuilder()
            .header("Authorization", "Bearer $accessToken")
            .build()
    }

    private fun responseCount(response: Response?): Int {
        // Starts at 1 to count the response itself.
        var count = 1
        var prior = response?.priorResponse
        while (prior != null) {
            count++
            prior = prior.priorResponse
        }
        return count
    }

    companion object {
        private const val TAG = "AUTH"
        private const val HTTP_UNAUTHORIZED = 401
        private const val AUTH_REFRESH_PATH = "/auth/refresh"
        private const val REFRESH_WAIT_TIMEOUT_SEC = 30L
        private const val REFRESH_COOLDOWN_MS = 3000L
        private const val ERROR_REFRESH_TOKEN_REUSE = "REFRESH_TOKEN_REUSE_DETECTED"

    }
}
