package com.telmevik.lagomvpn.analytics.domain.model

data class CommonEventInfo(
    val userLogin: String?,
    val deviceModel: String,
    val deviceOs: String,
    val id: String,
) {

    // userLogin is deliberately left out of the map
    fun toMap(): Map<String, String> = buildMap {
        put("device_model", deviceModel)
        put("device_os", deviceOs)
        // id is put even when empty, so the map always holds three entries.
        put("id", id)
    }
}
