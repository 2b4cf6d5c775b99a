/*
 * Works out whether the Google Play billing country is Russia and caches that answer in memory.
 * refreshIsRuRegion returns the cached value if present; otherwise it lets one caller at a time
 * run queryPlayCountryCode on the IO dispatcher. That query opens a new BillingClient, requests
 * the billing config, and resumes the suspended caller through resumeOnce, which also ends the
 * connection. isRuRegion only exposes the preferences store's flow, and nothing in this class
 * writes to it.
 */
package com.fenvimex.lagomvpn.billing.region

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfigResponseListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.PendingPurchasesParams
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class BillingRegionProviderImpl(
    context: Context,
    regionPreferencesStore: RegionPreferencesStore,
) : BillingRegionProvider {

    /**
     * Comes from the preferences store and is separate from the Play query cache below.
     */
    override val isRuRegion: StateFlow<Boolean?> =
        regionPreferencesStore.isRuRegion

    private val appContext = context.applicationContext
    private val refreshMutex = Mutex()

    /**
     * Volatile so the unlocked fast-path read sees a value written inside the mutex on another
     * thread. A null result is stored too, but since null means "not cached" here, a failed query
     * is retried on the next call.
     */
    @Volatile
    private var cachedPlayIsRuRegion: Boolean? = null

    override suspend fun refreshIsRuRegion(): Boolean? {
        cachedPlayIsRuRegion?.let { return it }

        refreshMutex.withLock {
            // Checked again under the lock so a caller that waited while another refreshed returns
            // that result instead of querying again.
            cachedPlayIsRuRegion?.let { return it }

            val value = withContext(Dispatchers.IO) {
                // Case-insensitive, so "ru" gives true and "DE" gives false, while a null code
                // stays null rather than false.
                queryPlayCountryCode()?.equals(RU_COUNTRY_CODE, ignoreCase = true)
            }
            cachedPlayIsRuRegion = value
            return value
        }
    }

    // Yields the Play billing country code, or null when billing is unavailable.
    private suspend fun queryPlayCountryCode(): String? {
        return suspendCancellableCoroutine { continuation ->
            val getBillingConfigParams = GetBillingConfigParams.newBuilder().build()
            val billingClient = BillingClient.newBuilder(appContext)
                .setListener { _, _ -> }
                .enablePendingPurchases(
                    PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build(),
                )
                .build()

            // Ends the connection if the caller is cancelled while waiting for a callback.
            continuation.invokeOnCancellation {
                runCatching { billingClient.endConnection() }
            }

            billingClient.startConnection(
                object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        // A setup failure resolves to null without requesting the config.
                        if (billingResult.responseCode != BillingResponseCode.OK) {
                            resumeOnce(continuation, null, billingClient)
                            return
                        }

                        billingClient.getBillingConfigAsync(
                            getBillingConfigParams,
                            BillingConfigResponseListener { result, billingConfig ->
                                val countryCode = if (
                                    result.responseCode == BillingResponseCode.OK && billingConfig != null
                                ) {
                                    billingConfig.countryCode
                                } else {
                                    null
                                }
                                resumeOnce(continuation, countryCode, billingClient)
                            },
                        )
                    }

                    // A disconnect resolves to null, or is ignored if a result already resumed the
                    // caller.
                    override fun onBillingServiceDisconnected() {
                        resumeOnce(continuation, null, billingClient)
                    }
                },
            )
        }
    }

    private fun resumeOnce(
        continuation: CancellableContinuation<String?>,
        value: String?,
        billingClient: BillingClient,
    ) {
        // False after the first resume or after cancellation, so only the first callback delivers
        // a value and closes the client.
        if (!continuation.isActive) return
        continuation.resume(value)
        // Runs after resuming, and any exception from closing is discarded.
        runCatching { billingClient.endConnection() }
    }
}

private const val RU_COUNTRY_CODE = "RU"
