/*
 * Serializable type-and-URL entry decoded from the social-links response's socials list.
 */
package com.telmevik.lagomvpn.main.data

import kotlinx.serialization.Serializable

@Serializable
data class SocialItem(
    val type: String,
    val url: String,
)
