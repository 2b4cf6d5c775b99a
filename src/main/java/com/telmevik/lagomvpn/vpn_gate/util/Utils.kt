/*
 * Helpers for the VPN side: stopping the service, finding the core's asset folder, keeping a
 * per-install XUDP key in multi-process MMKV storage, and parsing ints and xray config remarks.
 */
package com.telmevik.lagomvpn.vpn_gate.util

import android.content.Context
import com.tencent.mmkv.MMKV
import java.security.SecureRandom
import java.util.Base64
import java.util.Locale
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

object Utils {
    private const val KEY_XUDP_BASE_KEY = "XUDP_BASE_KEY"

    /** Asks the VPN service (in its own process) to stop, through the broadcast it listens to. */
    fun stopVService(context: Context) {
        MessageUtil.sendMsg2Service(context, 4, "")
    }

    /** Folder the core reads its asset files (geo data) from. */
    fun userAssetPath(context: Context): String =
        (context.getExternalFilesDir("assets") ?: context.getDir("assets", Context.MODE_PRIVATE)).absolutePath

    /** A 32-byte key made once per install, as the core wants it for XUDP. */
    fun getDeviceIdForXUDPBaseKey(): String {
        // Multi-process mode lets every process of the app see the one stored key.
        val storage = MMKV.mmkvWithID(MmkvManager.ID_MAIN, MMKV.MULTI_PROCESS_MODE)
        // A stored non-blank key is returned as is, so a new key is made only when none is stored
        // yet or the stored value is blank.
        storage.decodeString(KEY_XUDP_BASE_KEY)?.takeIf { it.isNotBlank() }?.let { return it }
        // 32 random bytes in URL-safe Base64 without padding give a 43-character string.
        val key = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) })
        storage.encode(KEY_XUDP_BASE_KEY, key)
        return key
    }

    /**
     * Surrounding spaces are ignored: " 42 " gives 42, while null or "4x" give default.
     */
    fun parseInt(str: String?, default: Int): Int = str?.trim()?.toIntOrNull() ?: default

    fun getLocale(): Locale = Locale.getDefault()

    fun getUuid(): String = UUID.randomUUID().toString().replace("-", "")

    /**
     * Splits one xray config into the config JSON and its `remarks` (the name shown for the
     * server). Text that is not a JSON object gives (null, null).
     */
    fun extractRemarks(json: String): Pair<String?, String?> {
        val config = runCatching { Json.parseToJsonElement(json).jsonObject }.getOrNull()
            ?: return null to null
        // The input text is returned unchanged as the config. Remarks is null when the key is
        // missing or not a primitive, and a number comes back as its text.
        return json to (config["remarks"] as? JsonPrimitive)?.content
    }
}
