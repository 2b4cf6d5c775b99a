/*
 * Declares the suspending authentication calls: registration, email verification, code generation,
 * login by code or by a Google or Yandex token, logout, device assignment and tracker upload. Each
 * returns a CallResult instead of throwing, and most of them take a platform argument that
 * defaults to the shared PLATFORM value.
 */
package com.telmevik.lagomvpn.auth.data

import com.telmevik.lagomvpn.auth.api.ApplicationTracker
import com.telmevik.lagomvpn.auth.api.AuthResponse
import com.telmevik.lagomvpn.data.AccessToken
import com.telmevik.lagomvpn.util.network.CallResult

interface AuthService {
    suspend fun register(email: String, platform: String = PLATFORM): CallResult<AuthResponse>

    suspend fun verifyEmail(email: String, code: String): CallResult<AuthResponse>

    /**
     * Both email and tgId default to null, so the caller chooses which identifier to send.
     */
    suspend fun generateCode(
        email: String? = null,
        tgId: Long? = null,
        sendEmail: Boolean = true,
        platform: String = PLATFORM
    ): CallResult<AuthResponse>

    suspend fun login(
        login: String?,
        code: String,
        platform: String = PLATFORM
    ): CallResult<AccessToken>

    suspend fun logout(
        platform: String = PLATFORM,
        deviceId: String? = null
    ): CallResult<AuthResponse>

    suspend fun assignDevice(deviceId: String): CallResult<Unit>
    suspend fun sendTrackers(trackers: List<ApplicationTracker>): CallResult<Unit>

    suspend fun loginWithGoogle(
        googleIdToken: String,
        platform: String = PLATFORM
    ): CallResult<AccessToken>

    suspend fun loginWithYandex(
        accessToken: String,
        platform: String = PLATFORM
    ): CallResult<AccessToken>
}
