/*
 * Signs in with Google through Android's Credential Manager and returns an ID token string. invoke
 * builds three requests that share one nonce: a Sign in with Google option, then a Google ID
 * option limited to authorized accounts, then one over all accounts. It tries them in that order.
 * Each attempt goes through executeCredentialRequest, which applies a 30-second timeout and turns
 * every failure into a GoogleAuthException, and shouldFallback decides whether that error lets the
 * loop move on. clearCredentialState uses the constructor's context, not the caller's.
 */
package com.telmevik.lagomvpn.auth.domain.usecases

import android.content.Context
import android.util.Log
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.telmevik.lagomvpn.auth.data.GoogleSignInHelper
import com.telmevik.lagomvpn.auth.util.GoogleAuthException
import com.telmevik.lagomvpn.auth.util.GoogleAuthExceptionMapper
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.withTimeoutOrNull

// Domain Layer USE CASE для Google Sign-In
class GoogleSignInUseCase(
    private val appContext: Context,
) {
    /**
     * Either returns the first token obtained or throws a GoogleAuthException; the passed context
     * is used for the credential UI.
     */
    suspend operator fun invoke(context: Context): String {
        val credentialManager = CredentialManager.create(context)

        val webClientId = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"

        // server Client ID должен быть задан
        if (webClientId.isBlank()) {
            throw GoogleAuthException.InvalidConfiguration("WEB_CLIENT_ID is empty")
        }

        // Генерируем криптографически стойкий nonce
        val nonce = GoogleSignInHelper.generateSecureRandomNonce()

        // Кандидаты по порядку: SIWG, затем GoogleIdOption (сначала только авторизованные аккаунты, затем все)
        val candidateRequests = listOf(
            buildSignInWithGoogleRequest(webClientId, nonce),
            buildGoogleIdRequest(webClientId, nonce, filterByAuthorizedAccounts = true),
            buildGoogleIdRequest(webClientId, nonce, filterByAuthorizedAccounts = false)
        )

        // Records the error from each failed attempt.
        var lastException: GoogleAuthException? = null

        // Example: SIWG fails with InvalidConfiguration, so attempt 1 runs; if that fails with
        // NoCredential, attempt 2 runs. Any other error, or any error on attempt 2, is rethrown at
        // once.
        for ((index, request) in candidateRequests.withIndex()) {
            try {
                // Проверка после успеха - только извлекаем idToken, без других проверок здесь
                return executeCredentialRequest(credentialManager, context, request)
            } catch (e: GoogleAuthException) {
                lastException = e
                if (shouldFallback(index, e)) {
                    // Only the first fallback is logged; moving from attempt 1 to 2 is silent.
                    if (index == 0) {
                        // Переход с SIWG на GoogleIdOption
                        Log.w("GoogleSignInUseCase", "SIWG failed, fallback to GoogleIdOption: ${e.message}")
                    }
                    continue
                } else {
                    throw e
                }
            }
        }

        throw lastException ?: GoogleAuthException.Unknown()
    }

    // helper для SIWG
    private fun buildSignInWithGoogleRequest(webClientId: String, nonce: String): GetCredentialRequest {
        val option = GetSignInWithGoogleOption.Builder(webClientId)
            .setNonce(nonce)
            .build()
        return GetCredentialRequest.Builder()
            .addCredentialOption(option)
            .build()
    }

    // helper для GoogleIdOption
    private fun buildGoogleIdRequest(
        webClientId: String,
        nonce: String,
        filterByAuthorizedAccounts: Boolean,
    ): GetCredentialRequest {
        val option = GetGoogleIdOption.Builder()
            .setServerClientId(webClientId)
            .setNonce(nonce)
            .setFilterByAuthorizedAccounts(filterByAuthorizedAccounts)
            .setAutoSelectEnabled(true)
            .build()

        return GetCredentialRequest.Builder()
            .addCredentialOption(option)
            .build()
    }

    private suspend fun executeCredentialRequest(
        credentialManager: CredentialManager,
        context: Context,
        request: GetCredentialRequest,
    ): String {
        // Прочие исключения приводятся к GoogleAuthException
        try {
            // On timeout the getCredential call is cancelled and null comes back, which is
            // reported as NetworkError.
            val response = withTimeoutOrNull(30.seconds) {
                credentialManager.getCredential(context, request)
            } ?: throw GoogleAuthException.NetworkError("Credential request timeout after 30 seconds")

            // A credential without an extractable token is treated as a failure rather than
            // returned as empty.
            return GoogleSignInHelper.extractIdToken(response.credential)
                ?: throw GoogleAuthException.InvalidSignature("Could not extract token from credential")
        } catch (e: GoogleAuthException) {
            // Rethrown unchanged so the generic catch below does not map an already-typed error a
            // second time.
            throw e
        } catch (e: Exception) {
            // Any other exception, including Credential Manager errors, is converted so
            // shouldFallback can classify it.
            throw GoogleAuthExceptionMapper.mapException(e)
        }
    }

    // Fallback: после SIWG при InvalidConfiguration, после первого GoogleIdOption при NoCredential
    private fun shouldFallback(attemptIndex: Int, error: GoogleAuthException): Boolean = when (attemptIndex) {
        // After SIWG, only a configuration error triggers the fallback.
        0 -> error is GoogleAuthException.InvalidConfiguration
        // After the authorized-accounts attempt, only a missing credential widens the search to
        // all accounts.
        1 -> error is GoogleAuthException.NoCredential
        else -> false
    }

    private companion object {
        private const val TAG = "GoogleSignInUseCase"
    }

    /**
     * Clears credential state held by Credential Manager providers, so a later sign-in does not
     * silently reuse the previous account.
     */
    suspend fun clearCredentialState() {
        val credentialManager = CredentialManager.create(appContext)
        credentialManager.clearCredentialState(ClearCredentialStateRequest())
    }
}
