@file:JvmName("FirebaseRemoteConfigServiceKt")

package com.telmevik.lagomvpn.remote_config.data.service

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Вспомогательные функции для безопасного чтения значений из Remote Config.
 * Пустые строки и ошибки чтения превращаются в null.
 */
fun FirebaseRemoteConfig.getStringOrNull(key: String): String? = try {
    // Blank values, including whitespace-only ones, count as missing. Read errors also give null.
    getString(key).takeIf { it.isNotBlank() }
} catch (e: Exception) {
    null
}

/**
 * No trimming or decimals: "3" gives 3, " 3" and "3.0" give null.
 */
internal fun FirebaseRemoteConfig.getIntOrNull(key: String): Int? = getStringOrNull(key)?.toIntOrNull()
