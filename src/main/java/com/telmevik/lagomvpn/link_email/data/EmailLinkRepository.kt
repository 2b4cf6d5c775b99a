/*
 * Declares a two-step email change, first requesting a new address and then checking a code, with
 * both steps yielding CallResult.
 */
package com.telmevik.lagomvpn.link_email.data

import com.telmevik.lagomvpn.auth.api.AuthResponse
import com.telmevik.lagomvpn.util.network.CallResult

interface EmailLinkRepository {
    suspend fun changeEmailRequest(newEmail: String, platform: String = "ANDROID_APP"): CallResult<AuthResponse>
    suspend fun changeEmailVerify(code: String): CallResult<AuthResponse>
}
