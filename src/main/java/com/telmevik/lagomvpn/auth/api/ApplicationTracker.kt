/*
 * Serializable entry pairing a tracker type with its tracker string.
 */
package com.telmevik.lagomvpn.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class ApplicationTracker(
    val type: String,
    val tracker: String
)
