/*
 * Keeps a Quick Settings tile in step with the VPN service over IPC while the tile is visible.
 * Each onStartListening binds the IPC client and starts a fresh main-thread scope that maps every
 * state update to the tile. onStopListening cancels that scope before unbinding, so no update
 * reaches a tile that is gone. A tap reads the latest state and either stops the service or opens
 * the app.
 */
package com.telmevik.lagomvpn.vpn_gate.service

import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import com.telmevik.lagomvpn.vpn_gate.VpnConnectionStatus
import com.telmevik.lagomvpn.vpn_gate.util.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Quick Settings tile: shows whether the VPN is connected and toggles it. Connecting goes through
 * the app (MainActivity's "extra_request_vpn_permission"), which asks for the VPN permission when
 * needed and connects the selected server.
 */
class QSTileService : TileService() {
    /**
     * Lazy, because applicationContext is not ready when the service object is constructed.
     */
    private val ipcClient by lazy { V2RayIpcClient(applicationContext) }
    private var scope: CoroutineScope? = null

    override fun onStartListening() {
        super.onStartListening()
        ipcClient.bind()
        scope = MainScope().also { scope ->
            ipcClient.state.onEach { updateTile(it.toConnectionStatus()) }.launchIn(scope)
        }
    }

    override fun onStopListening() {
        scope?.cancel()
        scope = null
        ipcClient.unbind()
        super.onStopListening()
    }

    override fun onClick() {
        super.onClick()
        // Reads the last state received; any status other than Connected or Disconnected makes the
        // tap do nothing.
        when (ipcClient.state.value.toConnectionStatus()) {
            VpnConnectionStatus.Connected -> Utils.stopVService(this)
            VpnConnectionStatus.Disconnected -> openAppToConnect()
            else -> Unit
        }
    }

    private fun updateTile(status: VpnConnectionStatus) {
        // qsTile can be null, and then the update is skipped.
        val tile = qsTile ?: return
        tile.state = if (status == VpnConnectionStatus.Connected) Tile.STATE_ACTIVE else Tile.STATE_INACTIVE
        tile.updateTile()
    }

    private fun openAppToConnect() {
        val intent = packageManager.getLaunchIntentForPackage(packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("extra_request_vpn_permission", true)
        // From API 34 the Intent overload is deprecated in favour of a PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT // keeps the extra on a shared launch intent
            startActivityAndCollapse(PendingIntent.getActivity(this, 0, intent, flags))
        } else {
            @Suppress("DEPRECATION")
            startActivityAndCollapse(intent)
        }
    }
}
