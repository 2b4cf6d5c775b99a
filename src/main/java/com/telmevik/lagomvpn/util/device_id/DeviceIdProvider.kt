/*
 * Contract for supplying a string that identifies the current device.
 */
package com.telmevik.lagomvpn.util.device_id

interface DeviceIdProvider {
    val deviceId: String
}
