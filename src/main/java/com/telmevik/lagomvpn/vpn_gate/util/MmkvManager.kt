/*
 * Persists server configurations in two multi-process MMKV stores: one maps each server key to its
 * JSON-encoded config, the other holds the JSON list of keys and the selected key.
 * encodeServerConfig writes the config before adding its key to the list, so decodeServerList and
 * decodeServerConfig read back what it stored; clearAllConfigs empties the config store and drops
 * both list and selection.
 */
package com.telmevik.lagomvpn.vpn_gate.util

import com.telmevik.lagomvpn.vpn_gate.dto.ServerConfig
import com.tencent.mmkv.MMKV
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object MmkvManager {

    const val ID_MAIN = "MAIN"
    const val ID_SERVER_RAW = "SERVER_RAW"
    const val ID_SERVER_CONFIG = "SERVER_CONFIG"
    const val ID_SETTING = "SETTING"

    const val KEY_ANG_CONFIGS = "ANG_CONFIGS"
    const val KEY_SELECTED_SERVER = "SELECTED_SERVER"

    /**
     * Unknown JSON fields are skipped, so stored entries with extra fields still decode.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    private val mainStorage by lazy { MMKV.mmkvWithID(ID_MAIN, MMKV.MULTI_PROCESS_MODE) }
    private val serverStorage by lazy { MMKV.mmkvWithID(ID_SERVER_CONFIG, MMKV.MULTI_PROCESS_MODE) }

    fun decodeServerList(): MutableList<String> {
        val json = mainStorage?.decodeString(KEY_ANG_CONFIGS)
        // A missing or blank list decodes as an empty, mutable list.
        return if (json.isNullOrBlank()) {
            mutableListOf()
        } else {
            decode<List<String>>(json).toMutableList()
        }
    }

    fun decodeServerConfig(guid: String): ServerConfig? {
        val json = serverStorage?.decodeString(guid) ?: return null
        return decode<ServerConfig>(json)
    }

    fun encodeServerConfig(guid: String, config: ServerConfig): String {
        // A blank guid means a new entry stored under a key from Utils.getUuid; the returned key
        // is how the caller finds it later.
        val key = guid.ifBlank { Utils.getUuid() }
        encode(key, config, serverStorage)

        val serverList = decodeServerList()
        // A new key goes to the front of the list; an existing key keeps its place, so re-saving
        // only overwrites the config.
        if (!serverList.contains(key)) {
            serverList.add(0, key)
            encode(KEY_ANG_CONFIGS, serverList)

            val selectedServer = mainStorage.decodeString(KEY_SELECTED_SERVER)
            // A newly added server becomes the selection only when nothing is selected yet.
            if (selectedServer.isNullOrBlank()) {
                mainStorage.encode(KEY_SELECTED_SERVER, key)
            }
        }

        return key
    }

    fun clearAllConfigs() {
        serverStorage?.clearAll()
        mainStorage?.remove(KEY_ANG_CONFIGS)
        mainStorage?.remove(KEY_SELECTED_SERVER)
    }

    fun setSelectedServer(key: String) {
        mainStorage?.encode(KEY_SELECTED_SERVER, key)
    }

    /**
     * Inline function for encoding objects
     */
    private inline fun <reified T : Any> encode(key: String, value: T, kv: MMKV = mainStorage) {
        kv.encode(key, json.encodeToString(value))
    }

    /**
     * Inline function for decoding objects
     */
    private inline fun <reified T : Any> decode(value: String): T {
        return json.decodeFromString(value)
    }
}
