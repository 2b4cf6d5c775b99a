/*
 * Holds one subscription's state, decoded from snake_case JSON keys.
 */
package com.telmevik.lagomvpn.subscription.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing renew or is_grace_period keys decode as false; the other five keys are required.
 */
@Serializable
data class Subscription(
    val id: String,
    @SerialName("monthly_data_limit")
    val monthlyDataLimit: Long,
    @SerialName("expires_on")
    val expiresOn: String,
    @SerialName("data_usage")
    val dataUsage: Long,
    @SerialName("is_expired")
    val isExpired: Boolean,
    val renew: Boolean = false,
    @SerialName("is_grace_period")
    val isGracePeriod: Boolean = false,
)
