/*
 * Retrofit interface that POSTs an AuthRequest body to the Telegram-binding generate endpoint and
 * returns the raw Response, so callers check status and body themselves.
 */
package com.telmevik.lagomvpn.profile.data

import com.telmevik.lagomvpn.auth.api.AuthRequest
import com.telmevik.lagomvpn.auth.api.AuthResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ProfileContactService {
    @POST("/api/v1/auth/bind-telegram/generate")
    suspend fun bindTelegramGenerate(
        @Body request: AuthRequest
    ): Response<AuthResponse>
}
