/*
 * Decodes access_token and refresh_token JSON fields; a missing refresh token becomes null.
 */
package com.telmevik.lagomvpn.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccessTokenTv (
    @SerialName("access_token")
    val accessToken: String,
    @SerialName("refresh_token")
    val refreshToken: String? = null,
)
