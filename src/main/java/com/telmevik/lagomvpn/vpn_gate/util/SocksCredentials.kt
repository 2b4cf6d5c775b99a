/*
 * Supplies a SOCKS username and password that are generated at random on first read and then kept
 * in a single-process MMKV store, so later reads return the same pair.
 */
package com.telmevik.lagomvpn.vpn_gate.util

import com.tencent.mmkv.MMKV
import java.security.SecureRandom
import java.util.Base64

object SocksCredentials {
    private const val STORE_ID = "SOCKS_AUTH"
    private const val KEY_USER = "socks_user"
    private const val KEY_PASS = "socks_pass"

    private val storage: MMKV by lazy { MMKV.mmkvWithID(STORE_ID, MMKV.SINGLE_PROCESS_MODE) }

    val username: String
        get() = getOrCreate(KEY_USER) { generateToken(bytes = 16) }

    val password: String
        get() = getOrCreate(KEY_PASS) { generateToken(bytes = 32) }

    private fun getOrCreate(key: String, generate: () -> String): String {
        // A missing or blank stored value counts as absent and is replaced by a fresh token.
        val existing = storage.decodeString(key)?.takeIf { it.isNotBlank() }
        if (existing != null) return existing

        val created = generate()
        storage.encode(key, created)
        return created
    }

    private fun generateToken(bytes: Int): String {
        val buffer = ByteArray(bytes)
        SecureRandom().nextBytes(buffer)
        // URL-safe Base64 without padding turns 16 bytes into 22 characters and 32 bytes into 43.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(buffer)
    }
}
