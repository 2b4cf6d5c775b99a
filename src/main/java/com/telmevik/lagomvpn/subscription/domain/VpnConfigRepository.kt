/*
 * Declares how VPN configuration is fetched, provisioned and cached: the current user, server list
 * and subscription info are exposed as StateFlows, while suspend functions return CallResult
 * values for remote loads, provisioning and local reads, and separately write or clear the locally
 * stored servers and subscription info.
 */
package com.telmevik.lagomvpn.subscription.domain

import com.telmevik.lagomvpn.data.User
import com.telmevik.lagomvpn.subscription.data.model.ProLocationsResponse
import com.telmevik.lagomvpn.subscription.data.model.VpnConfigResponse
import com.telmevik.lagomvpn.util.network.CallResult
import com.telmevik.lagomvpn.vpn_gate.dto.ServerConfig
import com.telmevik.lagomvpn.vpn_gate.model.Server
import kotlinx.coroutines.flow.StateFlow

interface VpnConfigRepository {
    val userFlow: StateFlow<User?>
    val serversFlow: StateFlow<List<Server>>
    val subscriptionInfoFlow: StateFlow<SubscriptionInfo?>

    /**
     * Result of loadLocalConfigs.
     */
    data class LocalConfigs(
        val configs: List<ServerConfig>,
        val subscriptionInfo: SubscriptionInfo,
    )

    suspend fun updateRenewStatus(renew: Boolean)
    suspend fun provisionData(): CallResult<Unit>
    suspend fun loadProLocations(): CallResult<ProLocationsResponse>

    suspend fun updateLocalConfigs(
        servers: List<Server>,
        subscriptionInfo: SubscriptionInfo,
    )

    suspend fun loadLocalConfigs(): CallResult<LocalConfigs>
    /**
     * The CallResult wraps a nullable User, so a successful result may still carry no profile.
     */
    suspend fun loadLocalUserProfile(): CallResult<User?>
    suspend fun clearLocalConfigs()
    suspend fun loadRemoteSubscriptionInfo(): CallResult<SubscriptionInfo>
    suspend fun provisionXrayConfig(): CallResult<VpnConfigResponse>
}
