/*
 * Starts the VPN service in the foreground and checks whether it runs by looking for a
 * notification with NOTIFICATION_ID among this app's active notifications, so service and check
 * must share that id.
 */
package com.telmevik.lagomvpn.vpn_gate.service

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.util.Log

object V2RayServiceLauncher {

    const val NOTIFICATION_ID = 1

    fun startV2Ray(context: Context): Boolean {
        val intent = Intent(context.applicationContext, V2RayVpnService::class.java)

        // Any exception from the start call is logged and becomes false, so callers learn of a
        // refused start without a crash.
        return try {
            context.startForegroundService(intent)
            true
        } catch (e: Exception) {
            Log.e("com.telmevik.lagomvpn", "startForegroundService blocked by OS: ${e.message}")
            false
        }
    }

    fun isRunning(context: Context): Boolean {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The service is considered running while its foreground notification is shown
        return notificationManager.activeNotifications.any { it.id == NOTIFICATION_ID }
    }
}
