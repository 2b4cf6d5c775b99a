package com.telmevik.lagomvpn.main.data

import kotlinx.serialization.Serializable

/**
 * Wire shape of the support contact: its kind ("email", …) and value.
 */
@Serializable
data class SupportInfo(
    val type: String? = null,
    val value: String? = null,
)
