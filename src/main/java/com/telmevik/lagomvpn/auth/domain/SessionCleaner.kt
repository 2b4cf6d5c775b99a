package com.telmevik.lagomvpn.auth.domain

import android.util.Log
import com.telmevik.lagomvpn.analytics.data.service.AppMetricsAnalyticsService
import com.telmevik.lagomvpn.data.TokenStorage
import com.telmevik.lagomvpn.data.prefs.PaymentStore
import com.telmevik.lagomvpn.data.prefs.UserPreferencesStore
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.util.network.CookieExtractor
import com.telmevik.lagomvpn.vpn_gate.VpnGateFeature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Tears down persisted client-side session state on the IO dispatcher, one call at a time.
 * With [clear]'s `onlyIfPending`, it runs only when a cleanup is pending and no tokens remain;
 * if tokens are still present the pending cleanup is just confirmed.
 * Returns true when the cleanup was performed.
 */
class SessionCleaner(
    private val tokenStorage: TokenStorage,
    private val cookieExtractor: CookieExtractor,
    private val vpnGateFeature: VpnGateFeature,
    private val vpnConfigRepository: VpnConfigRepository,
    private val appMetricsAnalyticsService: AppMetricsAnalyticsService,
    private val userPreferencesStore: UserPreferencesStore,
    private val paymentStore: PaymentStore
) {
    /**
     * Serializes clear calls so the pending check and the teardown steps of two callers never
     * interleave.
     */
    private val mutex = Mutex()

    suspend fun clear(onlyIfPending: Boolean = false): Boolean = withContext(Dispatchers.IO) {
        mutex.withLock {
            if (onlyIfPending) {
                if (!tokenStorage.isSessionCleanupPending()) {
                    return@withContext false
                }

                // If tokens are still present, only the pending cleanup is confirmed, no stored
                // state is wiped, and the call reports false.
                if (tokenStorage.hasAccessToken() || tokenStorage.hasRefreshToken()) {
                    tokenStorage.confirmSessionCleanup()
                    return@withContext false
                }
            }

            // A failed disconnect is logged and swallowed so the remaining clear steps still run.
            // Exceptions from the later steps propagate.
            runCatching { vpnGateFeature.disconnect() }
                .exceptionOrNull()
                ?.let { error ->
                    Log.w(TAG, "VPN disconnect failed: ${error.message}", error)
                }
            cookieExtractor.clearAll()
            vpnGateFeature.clearStoredConfig()
            vpnConfigRepository.clearLocalConfigs()

            appMetricsAnalyticsService.clearUser()

            userPreferencesStore.clearLastSelectedServerName()

            paymentStore.clearPaidStatus()
            paymentStore.clearLastInvoiceId()

            // This is confirmed last, so if any earlier step throws, this is skipped and the
            // cleanup is not confirmed.
            tokenStorage.confirmSessionCleanup()
            true
        }
    }

    private companion object {
        const val TAG = "SessionCleaner"
    }
}
