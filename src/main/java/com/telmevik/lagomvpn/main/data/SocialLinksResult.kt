/*
 * Social links as a non-null list, with a support email that may be null.
 */
package com.telmevik.lagomvpn.main.data

data class SocialLinksResult(
    val socialLinks: List<SocialLinkDomain>,
    val supportEmail: String?,
)
