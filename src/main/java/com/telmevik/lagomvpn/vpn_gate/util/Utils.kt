package com.telmevik.lagomvpn.vpn_gate.util

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

object Utils {

    /**
     * Splits one xray config into the config JSON and its `remarks` (the name shown for the
     * server). Text that is not a JSON object gives (null, null).
     */
    fun extractRemarks(json: String): Pair<String?, String?> {
        val config = runCatching { Json.parseToJsonElement(json).jsonObject }.getOrNull()
            ?: return null to null
        return json to (config["remarks"] as? JsonPrimitive)?.content
    }
}
