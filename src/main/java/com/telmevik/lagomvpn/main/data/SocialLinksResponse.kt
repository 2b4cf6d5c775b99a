/*
 * Social-links reply where each field defaults to null, so kotlinx.serialization accepts missing
 * keys.
 */
package com.telmevik.lagomvpn.main.data

import kotlinx.serialization.Serializable

@Serializable
data class SocialLinksResponse(
    val country: String? = null,
    val socials: List<SocialItem>? = null,
    val support: SupportInfo? = null,
)
