package com.telmevik.lagomvpn.profile.data

import retrofit2.http.GET
import retrofit2.http.Query

// `country` is null by default, so the query parameter is left out.

internal interface SocialLinksService {
    /**
     * The leading slash resolves against the base URL's host, dropping any path it has.
     */
    @GET("/api/v1/applications/social-links")
    suspend fun getSocialLinks(@Query("country") country: String? = null): SocialLinksResponse
}
