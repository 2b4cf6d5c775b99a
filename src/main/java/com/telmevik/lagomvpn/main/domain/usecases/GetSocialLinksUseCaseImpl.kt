/*
 * Fetches social links from the service and maps the raw response into domain form. Cancellation
 * is rethrown, any other throwable is logged and becomes an error, and the final step turns that
 * error into empty links with no support email.
 */
package com.telmevik.lagomvpn.main.domain.usecases

import android.util.Log
import com.telmevik.lagomvpn.main.data.SocialLinkDomain
import com.telmevik.lagomvpn.main.data.SocialLinksResponse
import com.telmevik.lagomvpn.main.data.SocialLinksResult
import com.telmevik.lagomvpn.main.data.SocialLinksService
import com.telmevik.lagomvpn.util.network.CallResult
import java.util.concurrent.CancellationException

/**
 * Default implementation returns a non-error result if network or other problems
 * occur.
 */
class GetSocialLinksUseCaseImpl(
    private val service: SocialLinksService
) : GetSocialLinksUseCase {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(countryCode: String?): CallResult<SocialLinksResult> {
        val callResult: CallResult<SocialLinksResponse> = try {
            CallResult.Success(service.getSocialLinks(countryCode))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.e("CallForResult", "Error[${e::class.simpleName}]: ${e.message}")
            CallResult.Error(e)
        }

        val mapped: CallResult<SocialLinksResult> = when (callResult) {
            is CallResult.Loading -> callResult
            is CallResult.Error -> callResult
            is CallResult.Success -> {
                // A null socials list maps to an empty list, and the support email is kept only
                // when the support entry's type is exactly "email"; otherwise it is null.
                val response = callResult.data
                CallResult.Success(
                    SocialLinksResult(
                        socialLinks = response.socials
                            .orEmpty()
                            .map { SocialLinkDomain(type = it.type, url = it.url) },
                        supportEmail = response.support
                            ?.takeIf { it.type == "email" }
                            ?.value
                    )
                )
            }
        }

        // Errors are replaced with an empty result.
        return when (mapped) {
            is CallResult.Loading -> mapped
            is CallResult.Success -> mapped
            is CallResult.Error -> CallResult.Success(
                SocialLinksResult(socialLinks = emptyList(), supportEmail = null)
            )
        }
    }
}
