/*
 * Declares the two POST endpoints for the email change, each returning the raw Response so callers
 * can check the status.
 */
package com.telmevik.lagomvpn.link_email.data

import com.telmevik.lagomvpn.auth.api.AuthRequest
import com.telmevik.lagomvpn.auth.api.AuthResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface EmailLinkService {
    /**
     * The leading slash makes Retrofit resolve the path from the base URL's host root and drop any
     * path in the base URL.
     */
    @POST("/api/v1/auth/change-email/request")
    suspend fun changeEmailRequest(
        @Body request: AuthRequest
    ): Response<AuthResponse>

    @POST("/api/v1/auth/change-email/verify")
    suspend fun changeEmailVerify(
        @Body request: AuthRequest
    ): Response<AuthResponse>
}
