/*
 * Holds a region flag and social links, false and empty by default.
 */
package com.telmevik.lagomvpn.profile

import com.telmevik.lagomvpn.profile.data.SocialLink

data class ProfileSocialState(
    val isRuRegion: Boolean = false,
    val socialLinks: List<SocialLink> = emptyList(),
)
