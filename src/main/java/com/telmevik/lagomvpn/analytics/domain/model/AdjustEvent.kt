/*
 * Models each analytics event as a fixed name plus string parameters, and only PurchaseButtonTap
 * carries parameters, which it takes from its tariff and location.
 */
package com.telmevik.lagomvpn.analytics.domain.model

sealed class AdjustEvent(
    val name: String,
    val params: Map<String, String> = emptyMap(),
) {

    /**
     * Both fields go into params under keys that match their names.
     */
    data class PurchaseButtonTap(
        val tariff: String,
        val location: String,
    ) : AdjustEvent(
        name = "purchase_button_tap",
        params = mapOf(
            "tariff" to tariff,
            "location" to location,
        )
    )

    data object OfferwallAppear : AdjustEvent(
        name = "offerwall_appear",
        params = emptyMap(),
    )

    data object AuthorizationSucceed : AdjustEvent(
        name = "authorization_succeed",
        params = emptyMap(),
    )

}
