/*
 * Serializable named location with its address strings; neither field has a default.
 */
package com.telmevik.lagomvpn.subscription.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ProLocation(
    val name: String,
    val addresses: List<String>,
)
