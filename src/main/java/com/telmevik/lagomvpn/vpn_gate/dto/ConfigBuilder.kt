/*
 * Turns a server's stored JSON config into the final core config string by patching two top-level
 * sections. build parses ServerConfig.fullConfigJson into a mutable map, rewrites the "log"
 * section from the stored log level, then makes the inbound on the configured SOCKS port require
 * the SocksCredentials user and password before serializing the map back. Both patch steps read
 * the multi-process MMKV store "SETTING", so a value written by another process is seen on the
 * next build. All other top-level sections pass through as parsed.
 */
package com.telmevik.lagomvpn.vpn_gate.dto

import android.util.Log
import com.telmevik.lagomvpn.vpn_gate.util.SocksCredentials
import com.tencent.mmkv.MMKV
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

object ConfigBuilder {

    /**
     * Opened on first use in multi-process mode, so settings written in another app process are
     * visible here.
     */
    private val settingsStorage by lazy { MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE) }

    private val json = Json {
        isLenient = true
        prettyPrint = true
        ignoreUnknownKeys = true
    }

    fun build(serverConfig: ServerConfig, logPath: String): String {
        val fullConfigJson = serverConfig.fullConfigJson

        // Throws if the stored text is not valid JSON or its root is not an object; there is no
        // fallback config.
        val configMap = json.parseToJsonElement(fullConfigJson).jsonObject.toMutableMap()

        configureLogging(configMap, logPath)
        configureSocksAuth(configMap)

        return JsonObject(configMap).toString()
    }

    private fun configureSocksAuth(configMap: MutableMap<String, JsonElement>) {
        // Falls back to port 10808 when the preference is missing or not an integer, e.g. "abc"
        // gives 10808.
        val socksPort = (settingsStorage.decodeString("pref_socks_port")?.toIntOrNull() ?: "10808".toInt())

        // A missing or non-array "inbounds" becomes an empty list, which later leads to a fresh
        // SOCKS inbound being added.
        val inboundsArray = runCatching { configMap["inbounds"]?.jsonArray?.toMutableList() }.getOrNull() ?: mutableListOf()

        var found = false

        // Every inbound whose port matches is patched, not just the first; found only records that
        // at least one matched.
        val newInbounds = inboundsArray.map { inbound ->
            val inboundObj = runCatching { inbound.jsonObject }.getOrNull()

            if (inboundObj != null) {
                // A port stored as a string such as "10808" does not parse as an int here, so that
                // inbound is left untouched.
                val inboundPort = runCatching { inboundObj["port"]?.jsonPrimitive?.int }.getOrNull()

                if (inboundPort == socksPort) {
                    found = true

                    // Keeps any other settings keys (for example "udp") while auth and accounts
                    // are overwritten below.
                    val settingsObj = runCatching { inboundObj["settings"]?.jsonObject?.toMutableMap() }.getOrNull() ?: mutableMapOf()

                    settingsObj["auth"] = JsonPrimitive("password")
                    settingsObj["accounts"] = buildJsonArray {
                        add(buildJsonObject {
                            put("user", SocksCredentials.username)
                            put("pass", SocksCredentials.password)
                        })
                    }

                    // Rebuilds the object with every original key except "settings", which is
                    // re-added last with the patched map.
                    return@map buildJsonObject {
                        inboundObj.forEach { (k, v) ->
                            if (k != "settings") {
                                put(k, v)
                            }
                        }
                        put("settings", JsonObject(settingsObj))
                    }
                }
            }
            inbound
        }.toMutableList()

        // No inbound listened on the SOCKS port, so a loopback-only SOCKS inbound with password
        // auth and UDP is appended.
        if (!found) {
            val socksInbound = buildJsonObject {
                put("listen", "127.0.0.1")
                put("port", socksPort)
                put("protocol", "socks")
                put("tag", "local-socks")
                put("settings", buildJsonObject {
                    put("auth", "password")
                    put("accounts", buildJsonArray {
                        add(buildJsonObject {
                            put("user", SocksCredentials.username)
                            put("pass", SocksCredentials.password)
                        })
                    })
                    put("udp", true)
                })
            }

            newInbounds.add(socksInbound)
        }

        configMap["inbounds"] = JsonArray(newInbounds)
    }

    private fun configureLogging(configMap: MutableMap<String, JsonElement>, logPath: String) {
        val logLevel = settingsStorage.decodeString("pref_core_loglevel") ?: "warning"

        // Only "debug" and "info" write log files; any other level, including the default
        // "warning", disables the access log and sets no error path.
        val isDebug = logLevel == "debug" || logLevel == "info"

        val logConfig = buildJsonObject {
            put("loglevel", logLevel)

            if (isDebug) {
                val logDir = File(logPath)

                if (!logDir.exists()) {
                    logDir.mkdirs()

                    Log.i("ConfigBuilder", "Создана папка логов: ${logDir.absolutePath}")
                }

                put("access", "$logPath/access.log")
                put("error", "$logPath/error.log")
            } else {
                put("access", "none")
            }
        }

        // Replaces any "log" section from the server config entirely.
        configMap["log"] = logConfig
    }
}

/**
 * Copies entries in their original order, so rewritten JSON keeps its key order.
 */
private fun JsonObject.toMutableMap(): MutableMap<String, JsonElement> =
    entries.associate { it.key to it.value }.toMutableMap()
