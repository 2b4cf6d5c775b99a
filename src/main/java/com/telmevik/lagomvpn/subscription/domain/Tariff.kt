/*
 * A tariff record for kotlinx.serialization; the is_paid, is_pro and is_active JSON keys map to
 * camelCase flags.
 */
package com.telmevik.lagomvpn.subscription.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Omitted fields default to unpaid, non-pro and active.
 */
@Serializable
data class Tariff(
    val id: String,
    val name: String,
    val description: String = "",
    @SerialName("is_paid") val isPaid: Boolean = false,
    @SerialName("is_pro") val isPro: Boolean = false,
    @SerialName("is_active") val isActive: Boolean = true
)
