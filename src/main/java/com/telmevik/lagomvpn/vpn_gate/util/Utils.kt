package com.telmevik.lagomvpn.vpn_gate.util

import android.content.Context
import com.tencent.mmkv.MMKV
import java.security.SecureRandom
import java.util.Base64
import java.util.Locale
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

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
        val storage = MMKV.mmkvWithID(MmkvManager.ID_MAIN, MMKV.MULTI_PROCESS_MODE)
        storage.decodeString(KEY_XUDP_BASE_KEY)?.takeIf { it.isNotBlank() }?.let { return it }
        val key = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) })
        storage.encode(KEY_XUDP_BASE_KEY, key)
        return key
    }

    fun parseInt(str: String?, default: Int): Int = str?.trim()?.toIntOrNull() ?: default

    fun getLocale(): Locale = Locale.getDefault()

    fun getUuid(): String = UUID.randomUUID().toString().replace("-", "")

    /** Returns the config's "remarks" (null when it has none) and the config JSON itself. */
    fun extractRemarks(rawJson: String): Pair<String?, String> {
        val remarks = Json.parseToJsonElement(rawJson).jsonObject["remarks"]?.jsonPrimitive?.contentOrNull
        return remarks to rawJson
    }
}
