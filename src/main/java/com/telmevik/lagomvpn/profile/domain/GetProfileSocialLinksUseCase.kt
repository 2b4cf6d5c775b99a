/*
 * Loads social links for an optional country code through the service and maps each entry to a
 * SocialLink.
 */
package com.telmevik.lagomvpn.profile.domain

import com.telmevik.lagomvpn.profile.data.SocialLink
import com.telmevik.lagomvpn.profile.data.SocialLinksService

class GetProfileSocialLinksUseCase internal constructor(
    private val service: SocialLinksService
) {
    suspend operator fun invoke(countryCode: String?): List<SocialLink> {
        // Any exception from the call or the mapping becomes an empty list, and a null socials
        // field also yields empty.
        return runCatching {
            service.getSocialLinks(countryCode)
                .socials
                .orEmpty()
                .map { social ->
                    SocialLink(type = social.type, url = social.url) // Explicit mapping
                }
        }.getOrElse { emptyList() }
    }
}
