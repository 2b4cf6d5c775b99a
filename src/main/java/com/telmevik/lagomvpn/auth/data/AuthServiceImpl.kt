/*
 * Wraps the remote auth endpoints in suspend functions that return a CallResult instead of
 * throwing. Each public method checks its input locally, builds a request through AuthRequests and
 * calls AuthApi. bodyOrThrow turns a failed or empty response into an exception from
 * AuthErrorMapper. callForResult then wraps that exception, or any validation failure, as
 * CallResult.Error. Both login paths store the returned access and refresh tokens with
 * CookieExtractor before returning the token.
 */
package com.telmevik.lagomvpn.auth.data

import android.util.Log
import com.telmevik.lagomvpn.auth.api.ApplicationTracker
import com.telmevik.lagomvpn.auth.api.AuthApi
import com.telmevik.lagomvpn.auth.api.AuthRequest
import com.telmevik.lagomvpn.auth.api.AuthRequests
import com.telmevik.lagomvpn.auth.api.AuthResponse
import com.telmevik.lagomvpn.data.AccessToken
import com.telmevik.lagomvpn.extensions.resource_provider.ResourceProvider
import com.telmevik.lagomvpn.util.isValidEmail
import com.telmevik.lagomvpn.util.network.CallResult
import com.telmevik.lagomvpn.util.network.CookieExtractor
import com.telmevik.resources.R
import retrofit2.Response
import java.util.concurrent.CancellationException

class AuthServiceImpl(
    private val authApi: AuthApi,
    private val cookieExtractor: CookieExtractor,
    private val resourceProvider: ResourceProvider,
) : AuthService {

    private val errorMapper = AuthErrorMapper(resourceProvider)

    override suspend fun register(email: String, platform: String): CallResult<AuthResponse> =
        callForResult {
            requireValidEmail(email)
            // The email is lowercased only after validation, so the check sees the input as typed
            // while the server gets a lowercase address.
            val request = AuthRequests.register(email.lowercase(), platform)
            authApi.register(request).bodyOrThrow(AuthOp.Register)
        }

    override suspend fun verifyEmail(email: String, code: String): CallResult<AuthResponse> =
        callForResult {
            requireValidEmail(email)
            // Both checks throw before any request is sent, so a code like "12a456" becomes
            // CallResult.Error without a network call.
            require6DigitCode(code)
            val request = AuthRequests.verifyEmail(email.lowercase(), code)
            authApi.verifyEmail(request).bodyOrThrow(AuthOp.VerifyEmail)
        }

    override suspend fun generateCode(
        email: String?,
        tgId: Long?,
        sendEmail: Boolean,
        platform: String
    ): CallResult<AuthResponse> =
        callForResult {
            // Validation and lowercasing apply only when an email is given; a null email goes into
            // the request unchanged, alongside tgId.
            email?.let { requireValidEmail(it) }
            val request = AuthRequests.generateCode(email?.lowercase(), tgId, sendEmail, platform)
            authApi.generateCode(request).bodyOrThrow(AuthOp.GenerateCode)
        }

    override suspend fun login(email: String?, code: String, platform: String): CallResult<AccessToken> =
        callForResult {
            // Only a minimum length is checked here: "123456" and "1234567" pass while "12345"
            // fails. Unlike verifyEmail, digits are not enforced, and the email is sent as given,
            // without lowercasing.
            if (code.length < 6) {
                throw Exception(resourceProvider.getString(R.string.auth_error_code_min_length))
            }
            val request = AuthRequests.login(
                login = email,
                code = code,
                platform = platform
            )
            val token = authApi.login(request).bodyOrThrow(AuthOp.Login)
            // Tokens are saved only after bodyOrThrow succeeds, so a failed login leaves any
            // stored tokens untouched.
            cookieExtractor.saveTokens(token.accessToken, token.refreshToken)
            token
        }

    override suspend fun assignDevice(deviceId: String): CallResult<Unit> =
        callForResult {
            val request = AuthRequests.assignDevice(deviceId)
            authApi.assignDevice(request).bodyOrThrow(AuthOp.AssignDevice)
            // The response body must still be non-null, but its value is dropped.
            Unit
        }

    override suspend fun sendTrackers(trackers: List<ApplicationTracker>): CallResult<Unit> =
        callForResult {
            val request = AuthRequests.sendTrackers(trackers)
            authApi.sendTrackers(request).bodyOrThrow(AuthOp.SendTrackers)
            Unit
        }

    override suspend fun loginWithGoogle(googleIdToken: String, platform: String): CallResult<AccessToken> =
        oauthLogin(AuthRequests.loginWithGoogle(googleIdToken = googleIdToken, platform = platform))

    override suspend fun loginWithYandex(accessToken: String, platform: String): CallResult<AccessToken> =
        oauthLogin(AuthRequests.loginWithGoogle("yandex", accessToken, platform))

    private suspend fun oauthLogin(request: AuthRequest): CallResult<AccessToken> =
        callForResult {
            // Every OAuth login reaches the error mapper as AuthOp.GoogleLogin, whichever provider
            // built the request.
            val token = authApi.loginWithGoogle(request).bodyOrThrow(AuthOp.GoogleLogin)
            cookieExtractor.saveTokens(token.accessToken, token.refreshToken)
            token
        }

    override suspend fun logout(platform: String, deviceId: String?): CallResult<AuthResponse> =
        callForResult {
            val request = AuthRequests.logout(platform, deviceId)
            authApi.logout(request).bodyOrThrow(AuthOp.Logout)
        }

    // Runs the block, logs and wraps any failure; cancellation is rethrown.
    private inline fun <T> callForResult(block: () -> T): CallResult<T> {
        // runCatching catches every Throwable, including cancellation, which is why the fold below
        // must rethrow it explicitly.
        val result = runCatching(block)
        result.exceptionOrNull()?.let { e ->
            if (e !is CancellationException) {
                Log.e("CallForResult", "Error[${e::class.simpleName}]: ${e.message}")
            }
        }
        return result.fold(
            onSuccess = { CallResult.Success(it) },
            onFailure = { e ->
                if (e is CancellationException) throw e
                CallResult.Error(e)
            }
        )
    }

    private fun requireValidEmail(email: String) {
        if (!isValidEmail(email)) {
            throw Exception(resourceProvider.getString(R.string.auth_error_invalid_email_format))
        }
    }

    private fun require6DigitCode(code: String) {
        if (code.length != 6 || !code.all { it.isDigit() }) {
            throw Exception(resourceProvider.getString(R.string.auth_error_invalid_code_format))
        }
    }

    private fun <T> Response<T>.bodyOrThrow(op: AuthOp): T {
        // A successful status with an empty body is treated like an HTTP error.
        if (!isSuccessful || body() == null) {
            throw errorMapper.toAuthException(op, code(), errorBody()?.string())
        }
        return body()!!
    }
}
