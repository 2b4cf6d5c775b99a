package com.telmevik.lagomvpn.analytics.domain.model

// Analytics events; each passes its event name and parameters to the base class.
sealed class MetricaEvent(
    val name: String,
    val params: Map<String, String>? = null
) {

    /**
     * Takes the default, so params is null here rather than an empty map.
     */
    data object ChooseRegionButtonTap : MetricaEvent("chooseRegion_button_tap")

    /**
     * Params hold only strings, so the Boolean is sent as "yes" or "no". The four connection
     * events build the same map and differ only in name.
     */
    data class ConnectionStart(val authorized: Boolean, val sub: String) : MetricaEvent(
        name = "connection_start",
        params = mapOf(
            "authorized" to if (authorized) "yes" else "no",
            "sub" to sub
        )
    )

    data class ConnectionSuccess(val authorized: Boolean, val sub: String) : MetricaEvent(
        name = "connection_success",
        params = mapOf(
            "authorized" to if (authorized) "yes" else "no",
            "sub" to sub
        )
    )

    data class ConnectionError(val authorized: Boolean, val sub: String) : MetricaEvent(
        name = "connection_error",
        params = mapOf(
            "authorized" to if (authorized) "yes" else "no",
            "sub" to sub
        )
    )

    data class ConnectionEnd(val authorized: Boolean, val sub: String) : MetricaEvent(
        name = "connection_end",
        params = mapOf(
            "authorized" to if (authorized) "yes" else "no",
            "sub" to sub
        )
    )

    data class ChooseLocationButtonTap(val sub: String, val server: String) : MetricaEvent(
        name = "chooseLocation_button_tap",
        params = mapOf(
            "sub" to sub,
            "server" to server,
        )
    )

    /**
     * Sends only the server, with no sub key, unlike ChooseLocationButtonTap.
     */
    data class ChooseInaccessableLocationButtonTap(val server: String) : MetricaEvent(
        name = "chooseLocation_inaccessable_button_tap",
        params = mapOf(
            "server" to server,
        )
    )

    /**
     * Keys are snake_case while properties are camelCase, e.g. bannerId is sent as "banner_id".
     * BannerTap uses the same six keys.
     */
    data class BannerImpression(
        val screen: String,
        val locked: String,
        val position: String,
        val sub: String,
        val bannerId: String,
        val bannerName: String,
    ) : MetricaEvent(
        name = "banner_impression",
        params = mapOf(
            "screen" to screen,
            "locked" to locked,
            "position" to position,
            "sub" to sub,
            "banner_name" to bannerName,
            "banner_id" to bannerId,
        )
    )

    data class BannerTap(
        val screen: String,
        val locked: String,
        val position: String,
        val sub: String,
        val bannerId: String,
        val bannerName: String,
    ) : MetricaEvent(
        name = "banner_tap",
        params = mapOf(
            "screen" to screen,
            "locked" to locked,
            "position" to position,
            "sub" to sub,
            "banner_name" to bannerName,
            "banner_id" to bannerId,
        )
    )
}
