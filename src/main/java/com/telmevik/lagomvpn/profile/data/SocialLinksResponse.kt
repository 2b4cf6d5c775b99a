/*
 * Serializable response body, and both fields become null when absent from the JSON.
 */
package com.telmevik.lagomvpn.profile.data

import kotlinx.serialization.Serializable

@Serializable
internal data class SocialLinksResponse(
    val country: String? = null,
    val socials: List<SocialItem>? = null,
)
