package com.telmevik.lagomvpn.auth.domain

import android.util.Log
import com.telmevik.lagomvpn.data.TokenStorage
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import com.telmevik.lagomvpn.util.network.getOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Finishes a logout that was marked as pending once the session state shows
 * no tokens, and confirms the marker when a session is present. On start it
 * also clears an authorized cache that was left behind without tokens.
 */
class SessionCleanupCoordinator(
    internal val tokenStorage: TokenStorage,
    internal val sessionCleaner: SessionCleaner,
    private val vpnConfigRepository: VpnConfigRepository,
    internal val loadConfigsUseCase: LoadConfigsUseCase,
    private val applicationScope: CoroutineScope,
) {

    fun start() {
        applicationScope.launch {
            // Runs to completion before collection starts, so the stale-cache wipe never overlaps
            // the pending-logout branch below.
            cleanStaleAuthorizedCache()
            tokenStorage.sessionState.collect { hasSession ->
                when {
                    !tokenStorage.isSessionCleanupPending() -> Unit
                    hasSession -> tokenStorage.confirmSessionCleanup()
                    else -> {
                        Log.i(TAG, "Pending session cleanup detected — finishing forced logout")
                        // clear re-checks the marker and the tokens under its lock. Configs are
                        // invalidated only when the clear reports success.
                        if (sessionCleaner.clear(onlyIfPending = true)) {
                            loadConfigsUseCase.invalidate()
                        }
                    }
                }
            }
        }
    }

    /**
     * If tokens are absent but the cached profile has identity (email or
     * Telegram), the session is gone — wipe the caches.
     */
    private suspend fun cleanStaleAuthorizedCache() {
        // A pending cleanup is left to the collector in start(), which finishes it with the marker
        // kept.
        if (tokenStorage.sessionState.value ||
            tokenStorage.isSessionCleanupPending()
        ) {
            return
        }

        val cached = vpnConfigRepository.loadLocalUserProfile().getOrNull()
        // A missing or failed profile load counts as no identity.
        val hasIdentity = cached?.email != null || cached?.tgId != null
        if (!hasIdentity) return

        Log.i(TAG, "Stale authorized cache without tokens — cleaning up (migration)")
        sessionCleaner.clear()
        loadConfigsUseCase.invalidate()
    }

    private companion object {
        const val TAG = "SessionCleanup"
    }
}
