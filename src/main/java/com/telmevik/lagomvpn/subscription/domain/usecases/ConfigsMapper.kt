/*
 * Builds the server list from a subscription config response: each free xray config is parsed into
 * a FREE entry, and non-pro users also get name-only PRO entries with empty JSON. The merged list
 * is deduplicated, and configs then become servers with stable ids; subscription usage is
 * converted to gigabytes.
 */
package com.telmevik.lagomvpn.subscription.domain.usecases

import com.telmevik.lagomvpn.extensions.bytes_to_gb.toGb
import com.telmevik.lagomvpn.subscription.data.model.ProLocationsResponse
import com.telmevik.lagomvpn.subscription.data.model.VpnConfigResponse
import com.telmevik.lagomvpn.subscription.domain.Subscription
import com.telmevik.lagomvpn.subscription.domain.TrafficUsageInfo
import com.telmevik.lagomvpn.vpn_gate.ServerSubscriptionAccess
import com.telmevik.lagomvpn.vpn_gate.dto.ServerConfig
import com.telmevik.lagomvpn.vpn_gate.model.Server
import com.telmevik.lagomvpn.vpn_gate.util.Utils
import java.util.UUID

object ConfigsMapper {

    fun extractConfigs(
        response: VpnConfigResponse,
        proLocations: ProLocationsResponse?,
        isProUser: Boolean
    ): List<ServerConfig> {
        val configs = mutableListOf<ServerConfig>()
        configs.addAll(extractFreeConfigs(response))

        // PRO entries are added only for users who are not pro, after the free ones, so a pro user
        // sees just the free list.
        if (!isProUser) {
            configs.addAll(buildProConfigs(proLocations))
        }

        // The key joins remarks and access, so a FREE and a PRO entry named Oslo both survive as
        // Oslo_FREE and Oslo_PRO, while any later repeat is dropped because add returns false;
        // null remarks give the key null_FREE.
        val seen = HashSet<String>()
        return configs.filter { config ->
            seen.add("${config.remarks}_${config.access.name}")
        }
    }

    private fun extractFreeConfigs(response: VpnConfigResponse): List<ServerConfig> {
        // An entry that throws while parsing, or yields null or blank JSON, is skipped instead of
        // failing the whole list.
        return response.xrayConfig.mapNotNull { configJson ->
            runCatching {
                val rawJson = configJson.toString()
                val (fullConfigJson, remarks) = Utils.extractRemarks(rawJson)

                fullConfigJson
                    ?.takeIf { it.isNotBlank() }
                    ?.let {
                        ServerConfig(
                            fullConfigJson = it,
                            remarks = remarks,
                            access = ServerSubscriptionAccess.FREE
                        )
                    }
            }.getOrNull()
        }
    }

    /**
     * A null response or null location list gives an empty list, and blank location names are
     * dropped.
     */
    private fun buildProConfigs(proLocations: ProLocationsResponse?): List<ServerConfig> {
        return proLocations
            ?.locations
            ?.asSequence()
            ?.filter { it.name.isNotBlank() }
            ?.map { location ->
                ServerConfig(
                    fullConfigJson = "",
                    remarks = location.name,
                    access = ServerSubscriptionAccess.PRO
                )
            }
            ?.toList()
            ?: emptyList()
    }

    fun ServerConfig.toServer(): Server {
        // A name-based UUID over the JSON, access and remarks gives the same config the same id on
        // every load; null remarks hash as an empty string.
        val id = UUID.nameUUIDFromBytes(
            (fullConfigJson + access.name + (remarks ?: ""))
                .toByteArray(Charsets.UTF_8)
        ).toString()

        return Server(id, this, null)
    }

    fun Subscription.toTrafficUsageInfo(): TrafficUsageInfo {
        return TrafficUsageInfo(
            usedTrafficGB = dataUsage.toGb(),
            allTrafficGB = monthlyDataLimit.toGb()
        )
    }

    fun List<ServerConfig>.toServers(): List<Server> {
        return map { it.toServer() }
    }
}
