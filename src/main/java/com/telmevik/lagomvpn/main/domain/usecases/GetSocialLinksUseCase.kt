/*
 * Contract for loading social links and a support email, optionally by country code.
 */
package com.telmevik.lagomvpn.main.domain.usecases

import com.telmevik.lagomvpn.main.data.SocialLinksResult
import com.telmevik.lagomvpn.util.network.CallResult

interface GetSocialLinksUseCase {
    suspend operator fun invoke(countryCode: String?): CallResult<SocialLinksResult>
}
