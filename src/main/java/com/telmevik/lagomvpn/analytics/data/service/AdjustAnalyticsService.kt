/*
 * Sends domain events to Adjust by looking up each name's token, and exposes Adjust's
 * callback-based adid and Google ad id lookups as suspend calls that wait for the callback.
 */
package com.telmevik.lagomvpn.analytics.data.service

import android.content.Context
import android.net.Uri

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustDeeplink
import com.adjust.sdk.AdjustEvent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * Pure Adjust mechanics: eventName→token lookup, event sending with callback params, deeplinks
 * and the adid/GAID bridges. Stateless beyond the injected map.
 */
class AdjustAnalyticsService(
    private val appContext: Context,
    private val nameToToken: Map<String, String>,
) {
    private fun logEvent(name: String, params: Map<String, String>) {
        // An event whose name has no token is dropped silently, with no error or fallback.
        val token = nameToToken[name] ?: return
        val event = AdjustEvent(token)
        params.forEach { (k, v) -> event.addCallbackParameter(k, v) }
        Adjust.trackEvent(event)
    }

    fun log(ev: com.telmevik.lagomvpn.analytics.domain.model.AdjustEvent) = logEvent(ev.name, ev.params)

    fun processDeeplink(uri: Uri) {
        Adjust.processDeeplink(AdjustDeeplink(uri), appContext)
    }

    /**
     * Returns an empty string when the callback does not arrive within the timeout, 2500 ms by
     * default; the isActive check skips resuming once the wait was cancelled.
     */
    suspend fun awaitAdid(
        timeoutMs: Long = ADID_TIMEOUT_MS,
    ): String = withTimeoutOrNull(timeoutMs) {
        // Adjust 5.0.1 has no getAdidWithTimeout; on timeout the adid is empty.
        suspendCancellableCoroutine { cont ->
            Adjust.getAdid { adid ->
                if (cont.isActive) cont.resume(adid)
            }
        }
    }.orEmpty()

    /**
     * Waits on the IO dispatcher with no timeout, so it stays suspended until Adjust calls back.
     */
    suspend fun awaitGoogleAdId(): String = withContext(Dispatchers.IO) {
        suspendCancellableCoroutine { cont ->
            Adjust.getGoogleAdId(appContext) { ga ->
                if (cont.isActive) cont.resume(ga)
            }
        }
    }

    private companion object {
        const val ADID_TIMEOUT_MS = 2500L
    }
}
