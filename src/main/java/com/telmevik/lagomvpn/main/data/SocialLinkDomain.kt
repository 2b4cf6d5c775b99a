/*
 * Plain type-and-URL link without serialization, unlike the same-shaped SocialItem.
 */
package com.telmevik.lagomvpn.main.data

data class SocialLinkDomain(
    val type: String,
    val url: String,
)
