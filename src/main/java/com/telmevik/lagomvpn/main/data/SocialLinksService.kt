/*
 * Retrofit suspend call for the social-links endpoint, where a null country leaves out the query
 * parameter.
 */
package com.telmevik.lagomvpn.main.data

import retrofit2.http.GET
import retrofit2.http.Query

interface SocialLinksService {
    @GET("/api/v1/applications/social-links")
    suspend fun getSocialLinks(
        @Query("country") country: String? = null,
    ): SocialLinksResponse
}
