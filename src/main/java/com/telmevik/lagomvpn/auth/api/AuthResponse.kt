package com.telmevik.lagomvpn.auth.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Generic auth response body: every endpoint's payload is modelled as one DTO with every
 * field optional and defaulted to null.
 */
@Serializable
data class AuthResponse(
    val message: String? = null,
    val ttl: Int? = null,
    @SerialName("email_sent") val emailSent: Boolean? = null,
    @SerialName("user_id") val userId: String? = null,
    @SerialName("old_email") val oldEmail: String? = null,
    @SerialName("new_email") val newEmail: String? = null,
    @SerialName("device_id_updated") val deviceIdUpdated: Boolean? = null,
    @SerialName("deep_link") val deepLink: String? = null,
)
