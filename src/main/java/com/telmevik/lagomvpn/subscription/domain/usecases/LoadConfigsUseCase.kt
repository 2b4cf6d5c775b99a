/*
 * Keeps VPN server configs in step with the remote side and exposes them as one stream of results.
 * refresh starts syncs under a mutex: a caller joins the sync already running, unless it needs
 * waitForPro and that sync lacks it, in which case a new sync is chained to start after the old
 * one ends. Each sync provisions data, fetches the subscription, loads configs, maps them to
 * servers and stores them through the repository, then writes its outcome into syncStatus. observe
 * combines the stored servers and subscription with syncStatus.
 */
package com.telmevik.lagomvpn.subscription.domain.usecases

import android.os.SystemClock
import android.util.Log

import com.telmevik.lagomvpn.subscription.domain.LoadConfigsResult
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.util.network.CallResult
import com.telmevik.lagomvpn.util.network.getOrNull
import com.telmevik.lagomvpn.util.network.getOrThrow

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class LoadConfigsUseCase(
    private val vpnConfigRepository: VpnConfigRepository,
    private val applicationScope: CoroutineScope,
    private val fetchSubscriptionUseCase: FetchSubscriptionUseCase,
    private val selectCurrentServerUseCase: SelectCurrentServerUseCase,
) {

    /**
     * observe marks data stale for every state except Success, so it stays stale until the first
     * sync succeeds.
     */
    private sealed interface SyncStatus {
        data object Idle : SyncStatus
        data object Loading : SyncStatus
        data object Success : SyncStatus
        data class Error(val error: Throwable) : SyncStatus
    }

    private val syncStatus = MutableStateFlow<SyncStatus>(SyncStatus.Idle)
    private val updateMutex = Mutex()
    /**
     * inFlight and inFlightWaitForPro are only touched inside updateMutex; the flag records
     * whether the current sync was started with waitForPro.
     */
    private var inFlight: Deferred<SyncStatus>? = null
    private var inFlightWaitForPro = false

    /**
     * Written by the sync coroutine and read by callers of refresh on other threads.
     */
    @Volatile
    private var lastRemoteRefreshAtMs: Long = 0L

    fun observe(): Flow<CallResult<LoadConfigsResult>> =
        combine(
            vpnConfigRepository.serversFlow,
            vpnConfigRepository.subscriptionInfoFlow,
            syncStatus,
        ) { servers, subscriptionInfo, syncStatus ->
            when {
                // Error is reported only while no subscription is stored; once one exists, a
                // failed sync yields Success with isStale set.
                subscriptionInfo == null && syncStatus is SyncStatus.Error ->
                    CallResult.Error(error = syncStatus.error)

                subscriptionInfo == null ->
                    CallResult.Loading()

                // A stored subscription with zero servers still counts as Loading.
                servers.isEmpty() ->
                    CallResult.Loading()

                else ->
                    CallResult.Success(
                        data = LoadConfigsResult(
                            subscription = subscriptionInfo,
                            serversList = servers,
                            currentServer = selectCurrentServerUseCase.select(servers),
                            trafficUsageInfo = ConfigsMapper.run { subscriptionInfo.subscription.toTrafficUsageInfo() },
                            isStale = syncStatus !is SyncStatus.Success,
                        ),
                    )
            }
        }.distinctUntilChanged()

    /**
     * Returns at once; forceRemote skips the debounce, and failures are logged rather than thrown.
     */
    fun invalidate(waitForPro: Boolean = false) {
        applicationScope.launch {
            runCatching { refresh(forceRemote = true, waitForPro = waitForPro) }
                .onFailure { Log.e(TAG, "Failed to reload after invalidation", it) }
        }
    }

    suspend fun refresh(forceRemote: Boolean = false, waitForPro: Boolean = false) {
        val existingSync = updateMutex.withLock {
            // A completed Deferred is treated as no running sync.
            val currentSync = inFlight?.takeIf { it.isActive }
            if (
                currentSync == null ||
                (waitForPro && !inFlightWaitForPro)
            ) {
                // The debounce applies only to a plain call with no sync running: after a success
                // at 10000 ms, a call at 11500 ms gives 1500 < 2000 and returns, while one at
                // 12500 ms runs.
                if (!forceRemote && !waitForPro && currentSync == null && shouldSkipRemoteRefresh()) {
                    Log.d(TAG, "Skip remote update: refreshed recently")
                    return
                }

                // Captured before inFlight is replaced, so the new sync can wait on the old one.
                val previousSync = currentSync
                // A new sync starts only after the running one has finished.
                inFlight = applicationScope.async {
                    previousSync?.join()
                    runSync(waitForPro = waitForPro)
                }
                inFlightWaitForPro = waitForPro
            }

            // The Deferred is awaited outside the lock, so other callers can enter and join it
            // meanwhile.
            inFlight
        }

        existingSync?.await()
    }

    /**
     * Failures come back as SyncStatus.Error, not as exceptions; only cancellation escapes.
     */
    private suspend fun runSync(waitForPro: Boolean): SyncStatus {
        syncStatus.value = SyncStatus.Loading

        return loadRemote(waitForPro = waitForPro)
            .also { remoteStatus ->
                syncStatus.value = remoteStatus
                if (remoteStatus is SyncStatus.Success) {
                    lastRemoteRefreshAtMs = SystemClock.elapsedRealtime()
                }
            }
    }

    private suspend fun loadRemote(waitForPro: Boolean): SyncStatus =
        runCatching {
            // Each getOrThrow turns a failed CallResult into an exception, which ends the steps
            // and lands in onFailure.
            vpnConfigRepository.provisionData().getOrThrow()
            val accountInfo =
                fetchSubscriptionUseCase.execute(waitForPro = waitForPro).getOrThrow()
            val publicConfig =
                vpnConfigRepository.provisionXrayConfig().getOrThrow()
            val proConfig =
                if (accountInfo.tariff.isPro) {
                    null
                } else {
                    vpnConfigRepository.loadProLocations().getOrNull()
                }
            val servers =
                ConfigsMapper.run {
                    ConfigsMapper.extractConfigs(
                        publicConfig,
                        proConfig,
                        accountInfo.tariff.isPro,
                    ).toServers()
                }

            // Stops an empty list from being stored, which observe would show as Loading.
            check(servers.isNotEmpty()) { "Remote returned empty server list" }

            vpnConfigRepository.updateLocalConfigs(servers, accountInfo)
        }.fold(
            onSuccess = { SyncStatus.Success },
            onFailure = { error ->
                if (error is CancellationException) {
                    throw error
                }
                Log.e(TAG, "Remote update failed", error)
                SyncStatus.Error(error)
            },
        )

    private fun shouldSkipRemoteRefresh(): Boolean =
        SystemClock.elapsedRealtime() - lastRemoteRefreshAtMs < REMOTE_REFRESH_DEBOUNCE_MS

    companion object {
        private const val TAG = "LoadConfigsUseCase"
        private const val REMOTE_REFRESH_DEBOUNCE_MS = 2_000L
    }
}
