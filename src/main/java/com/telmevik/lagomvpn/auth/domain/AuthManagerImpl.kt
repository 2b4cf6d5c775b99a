/*
 * Implements AuthManager by turning AuthService calls for email codes, Google and Yandex into
 * AuthStep results for the UI. Every successful login goes through finalizeLogin, which runs the
 * LoginFinalizer before Authenticated is returned. The email flow sets up device data, then
 * registers the email, or asks for a login code if the user already exists. The isRegistrationFlow
 * flag in CodeSent must be passed back to confirmCode so the code goes to the matching endpoint.
 * Logout tears down the VPN, the server session and Google credentials, then clears local state
 * and posts a logout event.
 */
package com.telmevik.lagomvpn.auth.domain

import android.content.Context
import android.util.Log

import com.telmevik.lagomvpn.auth.data.AuthService
import com.telmevik.lagomvpn.auth.data.UserAlreadyExistsException
import com.telmevik.lagomvpn.auth.domain.usecases.GoogleSignInUseCase
import com.telmevik.lagomvpn.auth.util.GoogleAuthException
import com.telmevik.lagomvpn.extensions.toUserFriendlyMessage
import com.telmevik.lagomvpn.extensions.resource_provider.ResourceProvider
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.util.device_id.DeviceIdProvider
import com.telmevik.lagomvpn.util.network.CallResult
import com.telmevik.lagomvpn.vpn_gate.VpnGateFeature
import com.telmevik.resources.R

import features.eventbus.AuthEventBus
import features.eventbus.LogoutReason

import java.util.concurrent.CancellationException

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

class AuthManagerImpl(
    private val authService: AuthService,
    private val googleSignInUseCase: GoogleSignInUseCase,
    private val loginFinalizer: LoginFinalizer,
    private val sessionCleaner: SessionCleaner,
    private val vpnConfigRepository: VpnConfigRepository,
    private val vpnGateFeature: VpnGateFeature,
    private val deviceIdProvider: DeviceIdProvider,
    private val eventBus: AuthEventBus,
    private val resourceProvider: ResourceProvider
) : AuthManager {

    /**
     * Volatile makes a write from one thread visible to a call running on another.
     */
    @Volatile
    private var googleAuthInProgress = false

    override suspend fun startEmailAuth(email: String): AuthStep {
        // 1. Provision device data before registering.
        when (val r = vpnConfigRepository.provisionData()) {
            is CallResult.Error -> return AuthStep.Failure(r.error.toUserFriendlyMessage(resourceProvider))
            else -> Unit
        }

        // 2. Register or request a login code for a known email.
        return when (val r = authService.register(email)) {
            is CallResult.Success -> AuthStep.CodeSent(r.data.ttl, isRegistrationFlow = true)
            is CallResult.Error -> when (r.error) {
                is UserAlreadyExistsException -> requestLoginCode(email)
                else -> AuthStep.Failure(toFailureMessage(r))
            }
            else -> AuthStep.Failure(toFailureMessage(r))
        }
    }

    /**
     * Serves both as the fallback when the email is already registered and as the resend path. Its
     * CodeSent has isRegistrationFlow = false, so confirmCode later sends the code to login rather
     * than verifyEmail.
     */
    private suspend fun requestLoginCode(email: String): AuthStep {
        return when (val r = authService.generateCode(email)) {
            is CallResult.Success -> AuthStep.CodeSent(r.data.ttl, isRegistrationFlow = false)
            else -> AuthStep.Failure(toFailureMessage(r))
        }
    }

    /**
     * A resend always uses the login-code endpoint, so its CodeSent step carries
     * isRegistrationFlow = false.
     */
    override suspend fun resendCode(email: String): AuthStep = requestLoginCode(email)

    override suspend fun confirmCode(
        email: String,
        code: String,
        isRegistrationFlow: Boolean
    ): AuthStep = withContext(NonCancellable) {
        // NonCancellable, as in the OAuth logins: once the tokens are saved, main replaces the
        // login screen and ends the caller's scope; the device is still assigned and synced.
        // The flag comes from the CodeSent step and decides which endpoint accepts the code.
        val r = if (isRegistrationFlow) authService.verifyEmail(email, code)
        else authService.login(email, code)
        // Any result other than Success goes through toFailureMessage, which falls back to the
        // generic string when the result is not an Error.
        when (r) {
            is CallResult.Success -> finalizeLogin()
            else -> AuthStep.Failure(toFailureMessage(r))
        }
    }

    override suspend fun loginWithGoogle(context: Context, onNetworkStart: () -> Unit): AuthStep = withContext(NonCancellable) {
        // Reject parallel attempts while a Google sign-in is still running.
        if (googleAuthInProgress) return@withContext AuthStep.Cancelled
        // The finally block clears this flag on every exit, including a rethrown cancellation, so
        // a later attempt is not rejected forever.
        googleAuthInProgress = true
        try {
            val idToken = googleSignInUseCase(context)
            // This runs only after the Google step returns a token, so a user who cancels the
            // picker never triggers the network callback.
            onNetworkStart()
            when (val r = authService.loginWithGoogle(idToken)) {
                is CallResult.Success -> finalizeLogin()
                else -> AuthStep.Failure(toFailureMessage(r))
            }
        } catch (_: GoogleAuthException.UserCancelled) {
            // A user cancel becomes Cancelled rather than Failure, so no error message is built
            // for it.
            AuthStep.Cancelled
        } catch (e: CancellationException) {
            // This must come before the catch for Exception, because CancellationException is an
            // Exception subclass and would otherwise become a Failure.
            throw e
        } catch (e: GoogleAuthException) {
            AuthStep.Failure(e.toUserFriendlyMessage(resourceProvider))
        } catch (e: Exception) {
            AuthStep.Failure(e.toUserFriendlyMessage(resourceProvider))
        } finally {
            googleAuthInProgress = false
        }
    }

    override suspend fun loginWithYandex(accessToken: String, onNetworkStart: () -> Unit): AuthStep = withContext(NonCancellable) {
        onNetworkStart()
        when (val r = authService.loginWithYandex(accessToken)) {
            is CallResult.Success -> finalizeLogin()
            else -> AuthStep.Failure(toFailureMessage(r))
        }
    }

    /**
     * Unlike startEmailAuth, this calls login directly, with no provisioning and no registration
     * branch.
     */
    override suspend fun loginWithCode(login: String, code: String): AuthStep {
        return when (val r = authService.login(login, code)) {
            is CallResult.Success -> finalizeLogin()
            else -> AuthStep.Failure(toFailureMessage(r))
        }
    }

    private suspend fun finalizeLogin(): AuthStep {
        loginFinalizer.finalize()
        return AuthStep.Authenticated
    }

    override suspend fun logout(reason: LogoutReason) {
        // Each remote step is wrapped in runCatching, so a failed disconnect or server logout is
        // only logged and local cleanup still runs. The server logout sends the device id before
        // sessionCleaner.clear runs. clear and notifyLoggedOut are not wrapped, so their
        // exceptions propagate.
        withContext(NonCancellable) {
            runCatching { vpnGateFeature.disconnect() }
                .onFailure { Log.w(TAG, "VPN disconnect failed: ${it.message}", it) }
            runCatching { authService.logout(deviceId = deviceIdProvider.deviceId) }
                .onFailure { Log.w(TAG, "Server logout failed: ${it.message}", it) }
            runCatching { googleSignInUseCase.clearCredentialState() }
                .onFailure { Log.w(TAG, "Clear credential state failed: ${it.message}", it) }
            sessionCleaner.clear()
            eventBus.notifyLoggedOut(reason)
        }
    }

    /**
     * For example, an Error result yields its error's friendly message. Any other CallResult kind
     * yields auth_error_authentification_failed.
     */
    private fun toFailureMessage(result: CallResult<*>): String {
        return (result as? CallResult.Error)
            ?.error
            ?.toUserFriendlyMessage(resourceProvider)
            ?: resourceProvider.getString(R.string.auth_error_authentification_failed)
    }

    private companion object {
        const val TAG = "AuthManager"
    }
}
