/*
 * Serializable request body whose platform defaults to "ANDROID_APP" when not supplied.
 */
package com.telmevik.lagomvpn.cancelsubscription.domain

import kotlinx.serialization.Serializable

@Serializable
data class CancelRequestBody(
    val platform: String = "ANDROID_APP"
)
