/*
 * Serializable pair of a type string and a URL string.
 */
package com.telmevik.lagomvpn.profile.data

import kotlinx.serialization.Serializable

@Serializable
data class SocialItem(
    val type: String,
    val url: String
)
