/*
 * Same type and URL pair as SocialItem, without serialization support.
 */
package com.telmevik.lagomvpn.profile.data

data class SocialLink(
    val type: String,
    val url: String
)
