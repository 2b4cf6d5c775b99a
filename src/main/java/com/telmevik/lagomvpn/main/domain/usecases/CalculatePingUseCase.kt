/*
 * Measures TCP latency for a list of servers and streams the updated list back as each measurement
 * finishes. invoke starts one coroutine per server, with at most ten running at once. Each
 * coroutine reads the host and port from the server's JSON config and runs tcping. A mutex guards
 * the shared list copy, so each emitted list has exactly one more slot replaced than the previous
 * one.
 */
package com.telmevik.lagomvpn.main.domain.usecases

import com.telmevik.lagomvpn.vpn_gate.dto.ServerConfig
import com.telmevik.lagomvpn.vpn_gate.model.Server
import com.telmevik.lagomvpn.vpn_gate.util.tcping
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.JsonObject

/**
 * Use case для измерения latency серверов.
 * Использует tcping к порту из конфигурации (по умолчанию 443) и немедленно обновляет список серверов после каждого измерения.
 */
class CalculatePingUseCase {
    private val json = Json {
        ignoreUnknownKeys = true
    }

    operator fun invoke(servers: List<Server>): Flow<List<Server>> = channelFlow {
        // An empty input completes the flow without emitting anything. Otherwise n servers give n
        // emissions, in completion order.
        if (servers.isEmpty()) return@channelFlow

        // Index i here always matches servers[i], so a result replaces its own server's slot.
        val currentServers = servers.toMutableList()
        val mutex = Mutex()
        val semaphore = Semaphore(MAX_CONCURRENT_PINGS)

        for (i in servers.indices) {
            launch {
                semaphore.withPermit {
                    val updated = measurePing(servers[i])
                    mutex.withLock {
                        currentServers[i] = updated
                        // Copying and sending inside the lock means no emission can be overtaken
                        // by a later one.
                        send(currentServers.toList())
                    }
                }
            }
        }
    }.flowOn(Dispatchers.IO)

    private suspend fun measurePing(server: Server): Server {
        val endpoint = extractEndpointFromConfig(server.config) ?: return server.updatePing(null)
        val latency = runCatching { tcping(endpoint.host, endpoint.port).toInt() }.getOrNull()
        return server.updatePing(latency?.takeIf { it > 0 })
    }

    /**
     * Извлекает host и port из полной конфигурации сервера.
     */
    private fun extractEndpointFromConfig(config: ServerConfig): Endpoint? {
        if (config.fullConfigJson.isBlank()) return null

        return try {
            val rootJson = json.parseToJsonElement(config.fullConfigJson).jsonObject
            // Missing outbounds or vnext fall through to a null address and so a null endpoint.
            val outbounds = rootJson["outbounds"]?.jsonArray

            // Ищем proxy outbound
            val proxyOutbound = outbounds?.firstNotNullOfOrNull { element ->
                val obj = element.jsonObject
                findProxyOutbound(obj)
            }

            val settings = proxyOutbound?.get("settings")?.jsonObject
            val vnext = settings?.get("vnext")?.jsonArray?.firstOrNull()?.jsonObject

            val address = vnext?.get("address")?.jsonPrimitive?.content
            // A missing port falls back to 443, but a non-integer port throws and ends in null.
            val port = vnext?.get("port")?.jsonPrimitive?.int ?: DEFAULT_PORT

            if (address != null) {
                Endpoint(address, port)
            } else null
        } catch (e: Throwable) {
            null
        }
    }

    private fun findProxyOutbound(obj: JsonObject): JsonObject? {
        val tag = obj["tag"]?.jsonPrimitive?.content
        // An outbound with no tag counts as a proxy.
        return if (tag == "direct" || tag == "block") null else obj
    }

    private data class Endpoint(val host: String, val port: Int)

    private companion object {
        const val MAX_CONCURRENT_PINGS = 10
        const val DEFAULT_PORT = 443
    }
}
