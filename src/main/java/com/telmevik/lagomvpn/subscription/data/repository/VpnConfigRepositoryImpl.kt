/*
 * Bridges a remote VPN config service and the local Room database behind the VpnConfigRepository
 * interface. Three StateFlows start eagerly in the application scope and follow the user,
 * subscription and server tables, so writes made by updateLocalConfigs, clearLocalConfigs or
 * updateRenewStatus reach collectors without a manual refresh. Network calls and the user lookup
 * go through runCatchingResult, which turns exceptions into CallResult.Error while letting
 * cancellation through. Multi-table writes run inside one Room transaction so the tables change
 * together.
 */
package com.telmevik.lagomvpn.subscription.data.repository

import android.util.Log

import androidx.room.withTransaction

import com.telmevik.lagomvpn.data.User
import com.telmevik.lagomvpn.data.db.AppDatabase
import com.telmevik.lagomvpn.data.db.entity.ServerEntity
import com.telmevik.lagomvpn.subscription.data.mapper.toDomainModel
import com.telmevik.lagomvpn.subscription.data.mapper.toEntity
import com.telmevik.lagomvpn.subscription.data.mapper.toTariffModel
import com.telmevik.lagomvpn.subscription.data.model.ProLocationsResponse
import com.telmevik.lagomvpn.subscription.data.model.ProvisionRequest
import com.telmevik.lagomvpn.subscription.data.model.VpnConfigResponse
import com.telmevik.lagomvpn.subscription.domain.SubscriptionInfo
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository.LocalConfigs
import com.telmevik.lagomvpn.util.network.CallResult
import com.telmevik.lagomvpn.util.network.asCallResult
import com.telmevik.lagomvpn.varioqub.ExperimentManager
import com.telmevik.lagomvpn.vpn_gate.ServerSubscriptionAccess
import com.telmevik.lagomvpn.vpn_gate.dto.ServerConfig
import com.telmevik.lagomvpn.vpn_gate.model.Server

import java.util.concurrent.CancellationException

import kotlinx.coroutines.async
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class VpnConfigRepositoryImpl(
    private val vpnConfigService: VpnConfigService,
    private val appDatabase: AppDatabase,
    applicationScope: CoroutineScope,
) : VpnConfigRepository {

    /**
     * Shared by userFlow and subscriptionInfoFlow. Eager sharing starts collection at
     * construction, so the value is null until the first database emission and stays null while
     * there is no user row.
     */
    private val _userFlow: StateFlow<User?> =
        appDatabase.userDao().observe()
            .map { it?.let { entity -> User(entity) } }
            .distinctUntilChanged()
            .stateIn(applicationScope, SharingStarted.Eagerly, null)

    override val userFlow: StateFlow<User?>
        get() = _userFlow

    /**
     * Emits null whenever either the subscription row or the user row is absent; after
     * clearLocalConfigs deletes both, this drops to null.
     */
    override val subscriptionInfoFlow: StateFlow<SubscriptionInfo?> =
        combine(appDatabase.subscriptionDao().observe(), _userFlow) { subscription, user ->
            if (subscription == null || user == null) {
                null
            } else {
                SubscriptionInfo(
                    user = user,
                    subscription = subscription.toDomainModel(),
                    tariff = subscription.toTariffModel(),
                )
            }
        }.distinctUntilChanged()
            .stateIn(applicationScope, SharingStarted.Eagerly, null)

    /**
     * Rows rejected by toServerOrNull are left out, so the list can be shorter than the table.
     */
    override val serversFlow: StateFlow<List<Server>> =
        appDatabase.serverDao().observe()
            .map { entities -> entities.mapNotNull { it.toServerOrNull() } }
            .distinctUntilChanged()
            .stateIn(applicationScope, SharingStarted.Eagerly, emptyList())

    override suspend fun provisionXrayConfig(): CallResult<VpnConfigResponse> = runCatchingResult {
        vpnConfigService.provisionXrayConfig()
    }

    override suspend fun loadRemoteSubscriptionInfo(): CallResult<SubscriptionInfo> = runCatchingResult {
        vpnConfigService.getSubscriptionInfo()
    }

    override suspend fun loadProLocations(): CallResult<ProLocationsResponse> = runCatchingResult {
        vpnConfigService.getProLocations()
    }

    /**
     * The tariff id sent depends on the experiment cohort at call time; see buildProvisionRequest.
     */
    override suspend fun provisionData(): CallResult<Unit> = runCatchingResult {
        val body = buildProvisionRequest()
        vpnConfigService.provisionNecessaryData(body)
    }

    override suspend fun updateLocalConfigs(
        servers: List<Server>,
        subscriptionInfo: SubscriptionInfo
    ) {
        // If any DAO call throws, all three writes roll back and the exception reaches the caller,
        // since this method is not wrapped in runCatchingResult.
        appDatabase.withTransaction {
            appDatabase.subscriptionDao().replace(subscriptionInfo.toEntity())
            appDatabase.userDao().replace(subscriptionInfo.user.toEntity())
            appDatabase.serverDao().updateAll(servers.map { it.toEntity() })
        }
    }

    /**
     * Both reads start concurrently. A missing subscription or user gives an Error result, while
     * an empty server list is still a success. Because coroutineScope waits for its children, the
     * early return still waits for the server read to finish. DAO exceptions are not caught here.
     */
    override suspend fun loadLocalConfigs(): CallResult<LocalConfigs> = coroutineScope {
        val deferredServers = async { loadServersFromDb() }
        val deferredSubscription = async { loadSubscriptionFromDb() }

        val subscription = deferredSubscription.await()
            ?: return@coroutineScope CallResult.Error(IllegalStateException("Subscription not found"))

        LocalConfigs(
            configs = deferredServers.await(),
            subscriptionInfo = subscription
        ).asCallResult()
    }

    override suspend fun loadLocalUserProfile(): CallResult<User?> =
        runCatchingResult {
            appDatabase.userDao().get()?.let { User(it) }
        }

    override suspend fun clearLocalConfigs() {
        appDatabase.withTransaction {
            appDatabase.serverDao().deleteAll()
            appDatabase.subscriptionDao().delete()
            appDatabase.userDao().delete()
        }
    }

    override suspend fun updateRenewStatus(renew: Boolean) {
        appDatabase.subscriptionDao().updateRenew(renew)
    }

    /**
     * Keeps only the config of each accepted row; the row id is dropped.
     */
    private suspend fun loadServersFromDb(): List<ServerConfig> = appDatabase.serverDao().getAll()
        .mapNotNull { it.toServerOrNull()?.config }

    /**
     * Non-PRO rows need a non-blank configJson; PRO rows are kept even with blank JSON, and blank
     * remarks become null. For example, access "PRO" with config "" yields a Server, while access
     * null with config "" resolves to FREE and returns null.
     */
    private fun ServerEntity.toServerOrNull(): Server? {
        val accessLevel = toServerAccess(access)
        if (accessLevel != ServerSubscriptionAccess.PRO && configJson.isBlank()) return null
        return Server(
            id,
            ServerConfig(
                fullConfigJson = configJson,
                remarks = remarks.ifBlank { null },
                access = accessLevel,
            ),
            null,
        )
    }

    /**
     * A null name or one that valueOf rejects (it throws IllegalArgumentException, caught by
     * runCatching) falls back to FREE, so a bad access column never fails a read.
     */
    private fun toServerAccess(accessName: String?): ServerSubscriptionAccess =
        runCatching { accessName?.let(ServerSubscriptionAccess::valueOf) }
            .getOrNull()
            ?: ServerSubscriptionAccess.FREE

    /**
     * Returns null if either row is missing, the same rule subscriptionInfoFlow applies.
     */
    private suspend fun loadSubscriptionFromDb(): SubscriptionInfo? {
        val subscription = appDatabase.subscriptionDao().get() ?: return null
        val user = appDatabase.userDao().get() ?: return null

        return SubscriptionInfo(
            user = User(user),
            subscription = subscription.toDomainModel(),
            tariff = subscription.toTariffModel(),
        )
    }

    private fun buildProvisionRequest(): ProvisionRequest {
        // Cohort membership is checked on each call to pick between the two constant tariff ids.
        val tariffId = if (ExperimentManager.isDayTrialOneDayCohort()) {
            TARIFF_ID_ONE_DAY_TRIAL
        } else {
            TARIFF_ID_FREE_DEFAULT
        }
        return ProvisionRequest(tariffId = tariffId)
    }

    companion object {
        private const val TARIFF_ID_FREE_DEFAULT = "179b2bd4-4be5-4eb5-b21d-d5cf0571e35d"
        private const val TARIFF_ID_ONE_DAY_TRIAL = "e8f9a1b2-c3d4-4e5f-a6b7-8c9d0e1f2a3b"
    }
}

// Wraps the block's value in a CallResult; failures are logged and returned as errors, cancellation is rethrown.
private inline fun <T> runCatchingResult(block: () -> T): CallResult<T> = try {
    // Because the function is inline, block may call suspend functions such as the service
    // methods.
    CallResult.Success(block())
} catch (e: CancellationException) {
    // Rethrown ahead of the Throwable branch so coroutine cancellation keeps propagating instead
    // of becoming an Error; on the JVM the kotlinx CancellationException is this same class.
    throw e
} catch (e: Throwable) {
    // Only the exception class name and message are logged, not the stack trace.
    Log.e("CallForResult", "Error[${e::class.simpleName}]: ${e.message}")
    CallResult.Error(e)
}
