/*
 * Retrofit declarations for authentication, tracker upload and device assignment, each a POST.
 * Every call except refresh is a suspend function returning the raw Response, so callers must
 * check the status and body themselves.
 */
package com.telmevik.lagomvpn.auth.api

import com.telmevik.lagomvpn.data.AccessToken
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface AuthApi {

    @POST("/api/v1/auth/register")
    suspend fun register(@Body request: AuthRequest): Response<AuthResponse>

    @POST("/api/v1/auth/generate-code")
    suspend fun generateCode(@Body request: AuthRequest): Response<AuthResponse>

    @POST("/api/v1/auth/verify-email")
    suspend fun verifyEmail(@Body request: AuthRequest): Response<AuthResponse>

    /**
     * Unlike most other auth calls, this one answers with an AccessToken.
     */
    @POST("/api/v1/auth/login")
    suspend fun login(@Body request: AuthRequest):  Response<AccessToken>

    @POST("/api/v1/auth/logout")
    suspend fun logout(@Body request: AuthRequest):  Response<AuthResponse>

    @POST("/api/v1/applications/trackers")
    suspend fun sendTrackers(@Body request: ApplicationTrackersRequest): Response<AuthResponse>

    @POST("/api/v1/applications/assign-device")
    suspend fun assignDevice(@Body request: AssignDeviceRequest): Response<AuthResponse>

    @POST("/api/v1/auth/oauth2/id-token")
    suspend fun loginWithGoogle(@Body request: AuthRequest): Response<AccessToken>

    /**
     * Returns a Call rather than suspending, so callers can run it synchronously; it sends only
     * the idempotency-key header, no body.
     */
    @POST("/api/v1/auth/refresh")
    fun refreshTokenCall(
        @Header("X-Idempotency-Key") idempotencyKey: String
    ): Call<AccessToken>
}
