/*
 * Serializable token set mapped to snake_case JSON keys; only access_token is required, and
 * token_type defaults to Bearer.
 */
package com.telmevik.lagomvpn.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccessToken(
	@SerialName("access_token")
	val accessToken: String,
	@SerialName("refresh_token")
	val refreshToken: String? = null,
	@SerialName("token_type")
	val tokenType: String = "Bearer"
)
