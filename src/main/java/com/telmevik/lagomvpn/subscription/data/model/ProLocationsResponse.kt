/*
 * Serializable wrapper holding a list of ProLocation entries that must be present.
 */
package com.telmevik.lagomvpn.subscription.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ProLocationsResponse(
    val locations: List<ProLocation>,
)
