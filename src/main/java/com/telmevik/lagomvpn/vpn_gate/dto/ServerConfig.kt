/*
 * Holds a serializable server entry that keeps its full config JSON as text and derives a user id
 * from it once, at construction. The id comes from settings.vnext[0].users[0].id of the outbound
 * tagged "proxy"; a blank input, any missing step or a parse error gives an empty string.
 */
package com.telmevik.lagomvpn.vpn_gate.dto

import android.util.Log
import com.telmevik.lagomvpn.vpn_gate.ServerSubscriptionAccess
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@Serializable
data class ServerConfig(
    val fullConfigJson: String,   // полный JSON конфига
    val remarks: String?,
    val access: ServerSubscriptionAccess = ServerSubscriptionAccess.FREE
) {
    // Declared outside the constructor so it is serialized but left out of equals/hashCode/toString/copy
    val userId: String = parseUserIdFromJson(fullConfigJson)

    companion object {
        private fun parseUserIdFromJson(json: String): String {
            return try {
                if (json.isBlank()) return ""

                // Each non-object step below throws rather than returning null, so malformed
                // shapes end in the catch block.
                val jsonElement = Json { ignoreUnknownKeys = true }.parseToJsonElement(json)
                val jsonObject = jsonElement.jsonObject
                val outbounds = jsonObject["outbounds"]?.jsonArray ?: return ""
                val proxyOutbound = findProxyOutbound(outbounds) ?: return ""
                // For outbounds [{"tag":"proxy","settings":{"vnext":[{"users":[{"id":"u1"}]}]}}]
                // this yields "u1"; an empty vnext or users array yields "".
                proxyOutbound.jsonObject["settings"]
                    ?.jsonObject?.get("vnext")
                    ?.jsonArray?.firstOrNull()
                    ?.jsonObject?.get("users")
                    ?.jsonArray?.firstOrNull()
                    ?.jsonObject?.get("id")
                    ?.jsonPrimitive?.content ?: ""
            } catch (e: Exception) {
                // Parse failures are logged and swallowed, so building a ServerConfig does not
                // throw from here.
                Log.e("ServerConfig", "Ошибка парсинга userId из JSON", e)
                ""
            }
        }

        private fun findProxyOutbound(outbound: JsonArray): JsonElement? {
            // Only the first element tagged "proxy" is used; an element that is not an object
            // throws, which the caller catches.
            return outbound.firstOrNull { element ->
                element.jsonObject["tag"]?.jsonPrimitive?.content == "proxy"
            }
        }
    }
}
