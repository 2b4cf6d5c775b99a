/*
 * Drives a two-step flow for linking an email. The user enters an address, which the repository
 * sends as a change request, then enters a code that the repository verifies. Every method reads
 * and replaces one immutable EmailLinkViewState through BaseViewModel's updateState. screenState
 * decides whether back returns to email entry or exits. Network calls run in viewModelScope, and
 * each CallResult outcome is turned into loading, error and screen fields. A verified code
 * invalidates LoadConfigsUseCase, while a 409 bind conflict sends the user back to email entry.
 */
package com.telmevik.lagomvpn.link_email

import android.content.Context
import android.util.Patterns
import androidx.lifecycle.viewModelScope
import com.telmevik.lagomvpn.extensions.toUserFriendlyMessage
import com.telmevik.lagomvpn.link_email.data.EmailLinkRepository
import com.telmevik.lagomvpn.mvvm.BaseViewModel
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import com.telmevik.lagomvpn.util.network.CallResult
import com.telmevik.resources.R
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import retrofit2.HttpException

class EmailLinkViewModel(
    private val emailLinkRepository: EmailLinkRepository,
    private val context: Context,
    private val loadConfigsUseCase: LoadConfigsUseCase
) : BaseViewModel<EmailLinkViewState>(EmailLinkViewState()) {

    companion object {
        /**
         * Sixty seconds, added to the current time to give resendAvailableAt once a code request
         * succeeds.
         */
        private const val RESEND_DELAY_MS = 60_000L
        private const val BIND_EMAIL_ERROR_CODE = "BIND-001"
        /**
         * HTTP Conflict status; only responses with this status have their body parsed for
         * BIND_EMAIL_ERROR_CODE.
         */
        private const val HTTP_CONFLICT_CODE = 409
    }

    fun onBackPressed(onExit: () -> Unit) {
        // Back on the code step returns to email entry and keeps the typed email and code; only
        // the email step calls onExit.
        when (currentViewState.screenState) {
            EmailLinkScreenState.CODE_INPUT -> {
                updateState {
                    it.copy(
                        screenState = EmailLinkScreenState.EMAIL_INPUT
                    )
                }
            }

            EmailLinkScreenState.EMAIL_INPUT -> {
                onExit()
            }
        }
    }

    fun onEmailChange(newEmail: String) {
        // Each edit clears the field's error flag and the shared message, so a stale error
        // disappears as soon as the user types.
        updateState {
            it.copy(
                email = newEmail,
                emailError = false,
                errorMessage = null
            )
        }
    }

    fun onCodeChange(newCode: String) {
        updateState {
            it.copy(
                code = newCode,
                codeError = false,
                errorMessage = null
            )
        }
    }

    fun requestEmailChange() {
        // Drops repeat taps while a request is in flight.
        if (currentViewState.isLoading) return

        val email = currentViewState.email.trim()
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            updateState {
                it.copy(
                    email = email,
                    emailError = true,
                    errorMessage = context.getString(R.string.auth_error_invalid_email),
                    isLoading = false
                )
            }
            return
        }

        // isLoading is set before launching, so a second call made before the result arrives
        // returns at the guard above.
        updateState {
            it.copy(isLoading = true, emailError = false, errorMessage = null)
        }

        viewModelScope.launch {
            when (val result = emailLinkRepository.changeEmailRequest(email)) {
                is CallResult.Success -> {
                    updateState {
                        it.copy(
                            screenState = EmailLinkScreenState.CODE_INPUT,
                            codeError = false,
                            isLoading = false,
                            resendAvailableAt = System.currentTimeMillis() + RESEND_DELAY_MS
                        )
                    }
                }

                is CallResult.Error -> {
                    updateState {
                        it.copy(
                            isLoading = false,
                            emailError = true,
                            errorMessage = result.error.toUserFriendlyMessage(context)
                        )
                    }
                }

                is CallResult.Loading -> Unit
            }
        }
    }

    fun verifyEmailChange(onSuccess: () -> Unit) {
        // The code is read before launching, so edits made while the call runs do not change what
        // is sent.
        val code = currentViewState.code
        viewModelScope.launch {
            updateState {
                it.copy(isLoading = true, codeError = false, errorMessage = null)
            }
            when (val result = emailLinkRepository.changeEmailVerify(code)) {
                is CallResult.Success -> {
                    updateState {
                        it.copy(isLoading = false, codeError = false)
                    }
                    // The caller's callback runs first, then LoadConfigsUseCase is invalidated in
                    // the same coroutine.
                    onSuccess()
                    loadConfigsUseCase.invalidate()
                }

                is CallResult.Error -> {
                    val isEmailBindErrorConflict = isBindEmailConflict(result.error)
                    // A conflict returns to email entry with the email field flagged and the code
                    // cleared. Any other error stays on the code step, flags the code and empties
                    // it for a fresh attempt.
                    if (isEmailBindErrorConflict) {
                        updateState {
                            it.copy(
                                isLoading = false,
                                screenState = EmailLinkScreenState.EMAIL_INPUT,
                                emailError = true,
                                errorMessage = context.getString(R.string.error_email_bind_conflict),
                                code = "",
                                codeError = false
                            )
                        }
                    } else {
                        updateState {
                            it.copy(
                                isLoading = false,
                                codeError = true,
                                errorMessage = result.error.toUserFriendlyMessage(context),
                                code = ""
                            )
                        }
                    }
                }

                is CallResult.Loading -> Unit
            }
        }
    }

    // Checks for an HTTP 409 response whose error_code marks an email bind conflict.
    private fun isBindEmailConflict(result: Throwable): Boolean {
        val httpException = result as? HttpException ?: return false
        if (httpException.code() != HTTP_CONFLICT_CODE) return false
        // A missing response or body becomes an empty string, which makes the check below return
        // false.
        val body = httpException.response()?.errorBody()?.string().orEmpty()
        if (body.isBlank()) return false

        // Malformed JSON, a non-object root, or a non-primitive error_code throws inside
        // runCatching and yields false. A JSON null error_code gives null and also yields false.
        // For example, {"error_code":"BIND-001"} yields true.
        return runCatching {
            val root = Json.parseToJsonElement(body).jsonObject
            val errorCode = root["error_code"]?.jsonPrimitive?.contentOrNull
            errorCode == BIND_EMAIL_ERROR_CODE
        }.getOrDefault(false)
    }
}
