/*
 * Declares the suspending Telegram-binding generate call, returning a CallResult; platform
 * defaults to ANDROID_APP.
 */
package com.telmevik.lagomvpn.profile.data

import com.telmevik.lagomvpn.auth.api.AuthResponse
import com.telmevik.lagomvpn.util.network.CallResult

interface ProfileContactRepository {
    suspend fun bindTelegramGenerate(platform: String = "ANDROID_APP"): CallResult<AuthResponse>
}
