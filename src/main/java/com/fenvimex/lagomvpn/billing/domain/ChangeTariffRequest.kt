/*
 * Serializable tariff-change body with a platform string and a flag named is_small_free_tariff in
 * serialized form, defaulting to false.
 */
package com.fenvimex.lagomvpn.billing.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChangeTariffRequest(
    val platform: String = "ANDROID_APP",
    @SerialName("is_small_free_tariff")
    val isSmallFreeTariff: Boolean = false,
)
