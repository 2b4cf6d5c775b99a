/*
 * Supplies the secure-settings Android ID, read lazily once and then cached.
 */
package com.telmevik.lagomvpn.util.device_id

import android.content.ContentResolver
import android.provider.Settings

class DeviceIdProviderImpl(
    private val contentResolver: ContentResolver
): DeviceIdProvider {

    /**
     * A null from settings becomes an empty string.
     */
    override val deviceId: String by lazy {
        Settings.Secure.getString(
            contentResolver, Settings.Secure.ANDROID_ID
        ) ?: ""
    }
}
