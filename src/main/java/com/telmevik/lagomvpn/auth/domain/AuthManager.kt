/*
 * Sets out the sign-in flows: start, confirm and resend an email code, sign in with Google or a
 * Yandex access token, log in with a code, and log out with a reason. Each sign-in call returns
 * its outcome as an AuthStep.
 */
package com.telmevik.lagomvpn.auth.domain

import android.content.Context
import features.eventbus.LogoutReason

interface AuthManager {
    suspend fun startEmailAuth(email: String): AuthStep
    suspend fun confirmCode(email: String, code: String, isRegistrationFlow: Boolean): AuthStep
    suspend fun resendCode(email: String): AuthStep
    suspend fun loginWithGoogle(context: Context, onNetworkStart: () -> Unit): AuthStep
    suspend fun logout(reason: LogoutReason)
    suspend fun loginWithYandex(accessToken: String, onNetworkStart: () -> Unit): AuthStep
    suspend fun loginWithCode(login: String, code: String): AuthStep
}
