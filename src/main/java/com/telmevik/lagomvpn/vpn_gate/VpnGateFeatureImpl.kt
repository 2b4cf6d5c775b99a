/*
 * Drives a VPN connection by mirroring the IPC client's state into two eagerly shared StateFlows
 * and by controlling the service through MMKV storage and the service launcher. connect clears old
 * configs, stores and selects the new one, checks that it reads back, and only then starts the
 * service.
 */
package com.telmevik.lagomvpn.vpn_gate

import android.content.Context
import com.telmevik.lagomvpn.vpn_gate.dto.ServerConfig
import com.telmevik.lagomvpn.vpn_gate.service.V2RayIpcClient
import com.telmevik.lagomvpn.vpn_gate.service.V2RayServiceLauncher
import com.telmevik.lagomvpn.vpn_gate.service.toConnectionStatus
import com.telmevik.lagomvpn.vpn_gate.util.MmkvManager
import com.telmevik.lagomvpn.vpn_gate.util.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * VpnGateFeature 的实现：通过 IPC 客户端获取 VPN 状态，并通过 MMKV 与服务启动器控制连接
 */
class VpnGateFeatureImpl(
    private val context: Context,
    private val ipcClient: V2RayIpcClient
) : VpnGateFeature {

    /**
     * SupervisorJob keeps a failure in one stateIn collector from cancelling the other.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Eagerly starts collecting when the object is built, so .value stays current without
     * subscribers; it reads Disconnected until the first IPC emission.
     */
    override val connectionState = ipcClient.state
        .map { it.toConnectionStatus() }
        .stateIn(scope, SharingStarted.Eagerly, VpnConnectionStatus.Disconnected)

    override val bypassActive = ipcClient.state
        .map { it.bypassActive }
        .stateIn(scope, SharingStarted.Eagerly, false)

    override suspend fun connect(serverConfig: ServerConfig) {
        // 1. 清除旧的配置
        MmkvManager.clearAllConfigs()
        
        // 2. 保存服务器配置到 MMKV
        val userId = serverConfig.userId
        val configGuid = MmkvManager.encodeServerConfig(userId, serverConfig)
        MmkvManager.setSelectedServer(configGuid)
        
        // 3. 验证配置已保存
        val savedConfig = MmkvManager.decodeServerConfig(configGuid)
        // Only remarks are compared, as a read-back check that the encoded config can be decoded
        // under the returned guid.
        if (savedConfig?.remarks != serverConfig.remarks) {
            throw IllegalStateException("Failed to save server config to MMKV")
        }

        // 4. 启动 VPN 服务
        val started = V2RayServiceLauncher.startV2Ray(context)
        // A refused start surfaces to the caller as an exception rather than a false return.
        if (!started) {
            throw IllegalStateException("Failed to start VPN service (blocked by OS)")
        }
    }

    override suspend fun disconnect() = withContext(Dispatchers.IO) {
        Utils.stopVService(context)
    }

    override fun clearStoredConfig() {
        MmkvManager.clearAllConfigs()
    }

    override fun isRunning(): Boolean {
        // Counts Connecting as running, and falls back to the launcher's own check when the
        // mirrored state is neither Connected nor Connecting.
        val value = connectionState.value
        return value == VpnConnectionStatus.Connected ||
                value == VpnConnectionStatus.Connecting ||
                V2RayServiceLauncher.isRunning(context)
    }
}
