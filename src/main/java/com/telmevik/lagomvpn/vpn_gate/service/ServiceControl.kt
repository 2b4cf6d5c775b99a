/*
 * Callbacks the manager uses to start, stop and notify the service.
 */
package com.telmevik.lagomvpn.vpn_gate.service

import android.app.Service

/** What V2RayServiceManager needs of the running VPN service. */
interface ServiceControl {
    fun getService(): Service
    fun startService()
    fun stopService()
    fun onDaemonStateChanged()
}
