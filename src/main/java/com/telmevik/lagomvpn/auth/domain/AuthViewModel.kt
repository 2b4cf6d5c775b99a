/*
 * Runs the sign-in screens: email sign-up or login by one-time code, Google and Yandex token
 * login, and TV login by code, all reported through AuthViewState. Each entry point sets
 * isLoading, launches a coroutine in viewModelScope and, on a successful login, goes on to
 * assignDeviceAfterLogin. That method binds this device id to the account, invalidates cached
 * configs and sends trackers. Errors become a user-facing message through toUserFriendlyMessage
 * and clear isLoading. smartLoginWithCode reads the registrationCodeSent flag that
 * smartAuthWithEmail or generateCode set, so the code step must follow one of them.
 */
package com.telmevik.lagomvpn.auth.domain

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.telmevik.lagomvpn.auth.api.AuthResponse
import com.telmevik.lagomvpn.auth.data.AuthService
import com.telmevik.lagomvpn.auth.data.AuthorizedUserTrackersSyncService
import com.telmevik.lagomvpn.auth.data.UserAlreadyExistsException
import com.telmevik.lagomvpn.auth.domain.usecases.GoogleSignInUseCase
import com.telmevik.lagomvpn.auth.util.GoogleAuthException
import com.telmevik.lagomvpn.extensions.toUserFriendlyMessage
import com.telmevik.lagomvpn.extensions.resource_provider.ResourceProvider
import com.telmevik.lagomvpn.models.Environment
import com.telmevik.lagomvpn.mvvm.BaseViewModel
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import com.telmevik.lagomvpn.util.device_id.DeviceIdProvider
import com.telmevik.lagomvpn.util.network.CallResult
import com.telmevik.lagomvpn.util.network.onError
import com.telmevik.lagomvpn.util.network.onLoading
import com.telmevik.lagomvpn.util.network.onSuccess
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AuthViewModel(
    private val authService: AuthService,
    private val authorizedUserTrackersSyncService: AuthorizedUserTrackersSyncService,
    private val googleSignInUseCase: GoogleSignInUseCase,
    private val vpnConfigRepository: VpnConfigRepository,
    private val loadConfigsUseCase: LoadConfigsUseCase,
    private val deviceIdProvider: DeviceIdProvider,
    private val environment: Environment,
    private val resourceProvider: ResourceProvider
) : BaseViewModel<AuthViewState>(AuthViewState()) {
    /**
     * Blocks a second Google flow while one is running. It is checked and set before the first
     * suspension point inside onGoogleClick's coroutine, and cleared only in that coroutine's
     * finally block.
     */
    private var isGoogleAuthInProgress = false

    /**
     * Clears only the error and the registration flag; isEmailSent, ttl and isLoading keep their
     * values.
     */
    fun resetEmailCodeState() {
        updateState {
            it.copy(
                errorMessage = null,
                registrationCodeSent = false
            )
        }
    }

    /**
     * Returns to the email-entry step. Unlike refreshState, it leaves ttl and the authentication
     * flags untouched.
     */
    fun resetEmailState() {
        updateState {
            it.copy(
                isLoading = false,
                errorMessage = null,
                isEmailSent = false,
                isCodeVerified = false,
                registrationCodeSent = false,
            )
        }
    }

    fun smartAuthWithEmail(email: String) {
        // isEmailSent is cleared before the request, so a true value left from an earlier attempt
        // cannot keep the code screen showing while this request runs.
        updateState { it.copy(isLoading = true, errorMessage = null, isEmailSent = false) }
        viewModelScope.launch {
            // Provisioning must succeed before any account call. The return@launch ends the whole
            // coroutine, so register is never reached on failure.
            vpnConfigRepository.provisionData().onError { exception ->
                updateState {
                    it.copy(
                        isLoading = false,
                        errorMessage = exception.toUserFriendlyMessage(this@AuthViewModel.resourceProvider)
                    )
                }
                return@launch
            }

            // A new email gets a registration code here. An existing account comes back as
            // UserAlreadyExistsException, which switches to the login-code path below.
            authService.register(
                email = email
            ).onSuccess { response ->
                updateState {
                    it.copy(
                        isLoading = false,
                        errorMessage = null,
                        isEmailSent = true,
                        registrationCodeSent = true,
                        ttl = response.ttl
                    )
                }
            }.onError { exception ->
                when (exception) {
                    is UserAlreadyExistsException -> {
                        // isLoading stays true until generateCode answers. That path sets
                        // registrationCodeSent to false, so smartLoginWithCode will call login
                        // instead of verifyEmail.
                        handleExistingUserLogin(email)
                    }
                    else -> updateState {
                        it.copy(
                            isLoading = false,
                            errorMessage = exception.toUserFriendlyMessage(this@AuthViewModel.resourceProvider)
                        )
                    }
                }
            }
        }
    }

    /**
     * Requests a login code for an existing account and writes the outcome to state. The
     * CallResult is also returned, with its success and error handlers already applied.
     */
    private suspend fun handleExistingUserLogin(email: String): CallResult<AuthResponse> {
        return authService.generateCode(
            email = email
        ).onSuccess { response ->
            updateState {
                it.copy(
                    isLoading = false,
                    errorMessage = null,
                    isEmailSent = true,
                    registrationCodeSent = false,
                    ttl = response.ttl
                )
            }
        }.onError { exception ->
            updateState {
                it.copy(
                    isLoading = false,
                    errorMessage = exception.toUserFriendlyMessage(this@AuthViewModel.resourceProvider)
                )
            }
        }
    }

    fun smartLoginWithCode(email: String, code: String) {
        updateState { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            val result =
                if (currentViewState.registrationCodeSent) {
                    authService.verifyEmail(email = email, code = code)
                } else {
                    authService.login(login = email, code = code)
                }
            result
                .onSuccess {
                    // Login success alone does not end loading. isLoading stays true until
                    // assignDeviceAfterLogin records the device result.
                    assignDeviceAfterLogin()
                }
                .onError { exception ->
                updateState {
                    it.copy(
                        isLoading = false,
                        errorMessage = exception.toUserFriendlyMessage(this@AuthViewModel.resourceProvider)
                    )
                }
            }
        }
    }

    fun onGoogleClick(context: Context): Job {
        return viewModelScope.launch {
            // Any other flow that holds isLoading also blocks the Google flow. The tap then does
            // nothing and the returned Job finishes at once.
            if (currentViewState.isLoading || isGoogleAuthInProgress) return@launch
            isGoogleAuthInProgress = true
            try {
                // The account picker runs before isLoading is set, so the screen is not in a
                // loading state while the user chooses.
                val googleIdToken = googleSignInUseCase(context)
                updateState { it.copy(isLoading = true, errorMessage = null) }
                authService.loginWithGoogle(googleIdToken)
                    .onLoading { progress -> }
                    .onSuccess {
                        assignDeviceAfterLogin()
                    }
                    .onError { exception ->
                        updateState {
                            it.copy(
                                isLoading = false,
                                errorMessage = exception.toUserFriendlyMessage(this@AuthViewModel.resourceProvider)
                            )
                        }
                    }
            } catch (_: GoogleAuthException.UserCancelled) {
            } catch (exception: GoogleAuthException) {
                // UserCancelled is matched first by the clause above and ignored without changing
                // state. Any other GoogleAuthException from the picker or token step lands here.
                updateState {
                    it.copy(
                        isLoading = false,
                        errorMessage = exception.toUserFriendlyMessage(this@AuthViewModel.resourceProvider)
                    )
                }
            } catch (exception: Exception) {
                updateState {
                    it.copy(
                        isLoading = false,
                        errorMessage = exception.toUserFriendlyMessage(this@AuthViewModel.resourceProvider)
                    )
                }
            } finally {
                // Cleared in finally so an error or cancellation never leaves the guard stuck,
                // which would ignore every later tap.
                isGoogleAuthInProgress = false
            }
        }
    }

    /**
     * Unlike onGoogleClick, this flow has no in-progress guard, so repeated calls each start a
     * login.
     */
    fun onYandexToken(accessToken: String): Job {
        return viewModelScope.launch {
            updateState { it.copy(isLoading = true, errorMessage = null) }
            authService.loginWithYandex(accessToken)
                .onLoading { progress -> }
                .onSuccess {
                    assignDeviceAfterLogin()
                }
                .onError { exception ->
                    updateState {
                        it.copy(
                            isLoading = false,
                            errorMessage = exception.toUserFriendlyMessage(this@AuthViewModel.resourceProvider)
                        )
                    }
                }
        }
    }

    fun getTvAuthDeeplink(): String {
        // Adds the device id, prefixed with tva_, as the start query parameter to baseTgUrl,
        // keeping any query the base URL already has. Uri handles the encoding.
        return Uri.parse(environment.baseTgUrl).buildUpon()
            .appendQueryParameter("start", "tva_${deviceIdProvider.deviceId}")
            .build()
            .toString()
    }

    fun authenticateTv(code: String) {
        updateState { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            // A null login means the code alone identifies the account, as used by the TV flow.
            authService.login(login = null, code = code)
                .onSuccess {
                    assignDeviceAfterLogin()
                }
                .onError { exception ->
                    updateState {
                        it.copy(
                            isLoading = false,
                            errorMessage = exception.toUserFriendlyMessage(this@AuthViewModel.resourceProvider)
                        )
                    }
                }
        }
    }

    /**
     * Full reset, including authentication, device assignment and ttl, unlike the two narrower
     * reset methods.
     */
    fun refreshState() {
        updateState {
            it.copy(
                isLoading = false,
                isDeviceAssigned = false,
                isAuthenticated = false,
                errorMessage = null,
                isEmailSent = false,
                isCodeVerified = false,
                registrationCodeSent = false,
                ttl = null,
            )
        }
    }

    /**
     * Sets registrationCodeSent to true, so a later smartLoginWithCode calls verifyEmail.
     * isEmailSent is left unchanged. Callers choose email or tgId and whether the code is mailed.
     */
    fun generateCode(email: String? = null, tgId: Long? = null, sendEmail: Boolean = true) {
        updateState { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            authService.generateCode(email = email, tgId = tgId, sendEmail = sendEmail)
                .onSuccess { response ->
                    updateState {
                        it.copy(
                            isLoading = false,
                            errorMessage = null,
                            registrationCodeSent = true,
                            ttl = response.ttl
                        )
                    }
                }
                .onError { exception ->
                    updateState {
                        it.copy(
                            isLoading = false,
                            errorMessage = exception.toUserFriendlyMessage(this@AuthViewModel.resourceProvider)
                        )
                    }
                }
        }
    }

    /**
     * Final step shared by every login path. isDeviceAssigned set to true is the state's only
     * success signal here; isAuthenticated is never set by this class.
     */
    private suspend fun assignDeviceAfterLogin(): CallResult<Unit> {
        return authService.assignDevice(deviceIdProvider.deviceId)
            .onSuccess {
                updateState {
                    it.copy(
                        isLoading = false,
                        isDeviceAssigned = true,
                        errorMessage = null,
                    )
                }
                // Dropped so that configs are fetched again for the newly logged-in account rather
                // than reused from before login.
                loadConfigsUseCase.invalidate()
                // Runs after state already reports success. A failure is only logged and does not
                // undo the login or show an error.
                authorizedUserTrackersSyncService.sendTrackersAfterLogin()
                    .onError { exception ->
                        Log.w("AuthViewModel", "Failed to send trackers after login: ${exception.message}", exception)
                    }
            }
            .onError { exception ->
                Log.w("AuthViewModel", "Failed to assign device: ${exception.message}")
                // The server login itself succeeded, but the state reports failure because the
                // device could not be bound. The user sees the error and can retry.
                updateState {
                    it.copy(
                        isLoading = false,
                        isDeviceAssigned = false,
                        errorMessage = exception.toUserFriendlyMessage(this@AuthViewModel.resourceProvider)
                    )
                }
            }
    }
}
