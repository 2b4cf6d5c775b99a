/*
 * Drives the login screen: email sign-in with a one-time code, Google, Yandex and Telegram
 * sign-in, skipping login, the support link, a remote-config promo banner and analytics events.
 * Screen data lives in LoginViewState and changes through updateState. Navigation goes out once
 * through the buffered `actions` flow, and error text goes through a second channel that only
 * observeAuthEvents reads. OAuth success is taken from eventBus.isAuthenticated, not from the
 * login call's return value, so observeAuthEvents must be collecting for an OAuth login to reach
 * confirmAuth. The name of the service whose login is in flight is carried there in
 * pendingOAuthService.
 */
package com.telmevik.lagomvpn.onboarding.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.lifecycle.viewModelScope
import com.telmevik.lagomvpn.auth.domain.AuthManager
import com.telmevik.lagomvpn.auth.domain.AuthStep
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import com.telmevik.lagomvpn.data.prefs.UserPreferencesStore
import com.telmevik.lagomvpn.models.Environment
import com.telmevik.lagomvpn.mvvm.BaseViewModel
import com.telmevik.lagomvpn.onboarding.usecases.AuthMetricEvent
import com.telmevik.lagomvpn.onboarding.usecases.AuthMetricsUseCase
import com.telmevik.lagomvpn.remote_config.data.model.filteredFor
import com.telmevik.lagomvpn.remote_config.feature.RemoteConfigFeature
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.uikit.showCustomSnackbar
import com.telmevik.lagomvpn.util.device_id.DeviceIdProvider
import com.telmevik.lagomvpn.util.isValidEmail
import com.telmevik.lagomvpn.util.network.openUrl
import com.telmevik.lagomvpn.varioqub.ExperimentManager
import com.telmevik.resources.R
import features.eventbus.AuthEventBus
import features.eventbus.LogoutReason
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * The init block starts the promo-banner collection when the object is built, so loginPromo fills
 * in without any call from the UI.
 */
class LoginViewModel(
    deviceIdProvider: DeviceIdProvider,
    private val environment: Environment,
    private val authMetricsUseCase: AuthMetricsUseCase,
    private val vpnConfigRepository: VpnConfigRepository,
    private val authManager: AuthManager,
    private val userPreferencesStore: UserPreferencesStore,
    private val eventBus: AuthEventBus,
    private val application: Application,
    private val remoteConfigFeature: RemoteConfigFeature,
    private val regionPreferencesStore: RegionPreferencesStore,
) : BaseViewModel<LoginViewState>(LoginViewState()) {
    /**
     * Read once at construction and used only as the `start` parameter of the Telegram link.
     */
    private val deviceId: String = deviceIdProvider.deviceId

    /**
     * BUFFERED capacity lets send return without waiting for a collector, up to the buffer size.
     * With receiveAsFlow, each action goes to one collector only once, so a re-subscribing screen
     * does not replay a past navigation.
     */
    private val viewActions = Channel<LoginAction>(Channel.BUFFERED)
    val actions: Flow<LoginAction> = viewActions.receiveAsFlow()

    /**
     * Read only inside observeAuthEvents. Messages sent before that observer starts wait in the
     * buffer and are shown once it begins collecting.
     */
    private val errorMessages = Channel<String>(Channel.BUFFERED)

    /**
     * Set when an OAuth login starts. It is cleared on failure or cancel, after its success metric
     * is tracked, and on email success, so OAUTH_SUCCEED is tracked at most once per login.
     */
    private var pendingOAuthService: String? = null

    /**
     * This and savedResendTime, an epoch-millis deadline, cache the last code request. Both are
     * cleared on confirmed login and in onChangeEmail.
     */
    private var lastSubmittedEmail: String? = null
    private var savedResendTime: Long? = null

    init {
        loadLoginPromoBanner()
    }

    /**
     * `catch` logs an upstream failure and ends the collection, so loginPromo then keeps its last
     * value. The region is read as the flow's current value on each config emission, so a region
     * change alone does not refilter the banners.
     */
    private fun loadLoginPromoBanner() = viewModelScope.launch(Dispatchers.IO) {
        remoteConfigFeature.observeConfig()
            .catch { e -> Log.w("RemoteConfigPromo", "login_promo observe failed", e) }
            .collect { config ->
                val promo = config.loginPromo.filteredFor(
                    tariffId = null,
                    regionCode = regionPreferencesStore.selectedRegionCodeFlow.value,
                )
                // Logs the banner count before and after filtering, for example raw=3 filtered=1.
                Log.d(
                    "RemoteConfigPromo",
                    "login_promo raw=${config.loginPromo.banners.size} filtered=${promo.banners.size}",
                )
                updateState { it.copy(loginPromo = promo) }
            }
    }

    /**
     * Observes auth state from the [AuthEventBus] and shows error messages and
     * logout reasons as snackbars. Runs until the calling scope is cancelled.
     */
    suspend fun observeAuthEvents(snackbarHostState: SnackbarHostState) = coroutineScope {
        // The three children run inside coroutineScope, so this function suspends until all of
        // them end. Cancelling the caller cancels all three.
        launch {
            eventBus.isAuthenticated.collect { authenticated ->
                if (authenticated) {
                    // Email logins have already cleared pendingOAuthService in onCodeSubmit, so no
                    // OAuth success is tracked for them here.
                    pendingOAuthService?.let { service ->
                        trackOAuthSucceed(service)
                        pendingOAuthService = null
                    }
                    // Also called from onCodeSubmit. Both calls set the same flags, so a second
                    // call leaves the state unchanged.
                    confirmAuth()
                } else {
                    // When the user is signed out, navigation readiness and the spinner are reset,
                    // but the screen and the inputs are left as they are.
                    updateState {
                        it.copy(
                            isAuthenticated = false,
                            isNavigationReady = false,
                            isLoading = false,
                        )
                    }
                }
            }
        }
        launch {
            // Messages are taken in order, one after another, from Google and Yandex failures.
            errorMessages.receiveAsFlow().collect { message ->
                snackbarHostState.showCustomSnackbar(
                    message = message,
                    duration = SnackbarDuration.Short,
                )
            }
        }
        launch {
            // Only AccountDeleted shows a snackbar and is consumed here. Other reasons stay on the
            // bus untouched.
            eventBus.logoutReason.collect { reason ->
                if (reason == LogoutReason.AccountDeleted) {
                    snackbarHostState.showCustomSnackbar(
                        message = application.getString(R.string.account_deletion_snackbar),
                        duration = SnackbarDuration.Short,
                    )
                    eventBus.consumeLogoutReason()
                }
            }
        }
    }

    /**
     * Also clears isLoginSkipped, so a completed login overrides any earlier skip flag in the
     * state.
     */
    private fun confirmAuth() {
        updateState {
            it.copy(
                isAuthenticated = true,
                isNavigationReady = true,
                isLoading = false,
                isLoginSkipped = false,
            )
        }
    }

    fun onEmailSubmit(email: String) {
        // The isLoading guard drops taps while a request is running.
        if (currentViewState.isLoading) return

        // A badly formed email only marks the field. isLoading is not touched and no request is
        // made.
        if (!isValidEmail(email)) {
            updateState {
                it.copy(
                    emailInputState = it.emailInputState.copy(
                        isError = true,
                        errorMessage = application.getString(R.string.auth_error_invalid_email_format),
                    ),
                )
            }
            return
        }

        // If the same email was already submitted and the resend timer is still
        // running, return to the code input instead of requesting a new code.
        val cachedUntil = savedResendTime
        if (email == lastSubmittedEmail &&
            cachedUntil != null &&
            cachedUntil > System.currentTimeMillis()
        ) {
            updateState {
                it.copy(
                    isLoading = false,
                    screenState = LoginScreenState.CODE_INPUT,
                    emailInputState = it.emailInputState.copy(
                        email = email,
                        isError = false,
                        errorMessage = null,
                    ),
                    codeInputState = it.codeInputState.copy(
                        currentEmail = email,
                        resendAvailableAt = cachedUntil,
                    ),
                )
            }
            return
        }

        // isLoading is set before the launch, so the guards in the other handlers see the request
        // at once.
        updateState { it.copy(isLoading = true, isLoginSkipped = false) }
        viewModelScope.launch {
            when (val result = authManager.startEmailAuth(email)) {
                is AuthStep.CodeSent -> {
                    // The server TTL is capped at 60 s and defaults to 60 when absent. A TTL of
                    // 120 becomes 60, and 30 stays 30, which gives now+30000 ms.
                    val serverTtl = result.ttlSeconds?.coerceAtMost(60) ?: 60
                    val resendTime = System.currentTimeMillis() + serverTtl * 1000
                    // The cache changes only on CodeSent, so a failed request keeps the previous
                    // email and deadline.
                    lastSubmittedEmail = email
                    savedResendTime = resendTime
                    updateState {
                        it.copy(
                            isLoading = false,
                            screenState = LoginScreenState.CODE_INPUT,
                            emailInputState = it.emailInputState.copy(
                                email = email,
                                isError = false,
                                errorMessage = null,
                            ),
                            codeInputState = it.codeInputState.copy(
                                currentEmail = email,
                                resendAvailableAt = resendTime,
                                isRegistrationFlow = result.isRegistrationFlow,
                            ),
                        )
                    }
                }

                is AuthStep.Failure -> {
                    // The server's message is shown under the email field, and the screen stays on
                    // email input.
                    updateState {
                        it.copy(
                            isLoading = false,
                            emailInputState = it.emailInputState.copy(
                                isError = true,
                                errorMessage = result.message,
                            ),
                        )
                    }
                }

                else -> {
                    // Any other step only stops the spinner, and the screen stays where it is.
                    updateState { it.copy(isLoading = false) }
                }
            }
        }
    }

    /**
     * This also resets isLoginSkipped, as a submit does.
     */
    fun onEmailErrorDismissed() {
        updateState {
            it.copy(
                emailInputState =
                    it.emailInputState.copy(
                        isError = false,
                        errorMessage = null,
                    ),
                isLoginSkipped = false,
            )
        }
    }

    fun onCodeSubmit() {
        val code = currentViewState.codeInputState.code
        val email = currentViewState.codeInputState.currentEmail
        // The code must be exactly 6 characters, and only the length is checked. This also guards
        // against a duplicate submit while loading.
        if (code.length != 6 || currentViewState.isLoading) return

        // The flag captured from CodeSent is sent back with the code.
        val isRegistrationFlow = currentViewState.codeInputState.isRegistrationFlow
        updateState {
            it.copy(
                isLoading = true,
                codeInputState =
                    it.codeInputState.copy(
                        error = false,
                        codeSubmitted = true,
                    ),
            )
        }

        viewModelScope.launch {
            // On success the resend cache is cleared, so entering the same email later requests a
            // fresh code. Clearing pendingOAuthService keeps the isAuthenticated observer from
            // tracking an OAuth success for an email login.
            when (val authStep = authManager.confirmCode(email, code, isRegistrationFlow)) {
                is AuthStep.Authenticated -> {
                    lastSubmittedEmail = null
                    savedResendTime = null
                    pendingOAuthService = null
                    trackCodeInput("ok")
                    trackMailSucceed()
                    confirmAuth()
                }
                is AuthStep.Failure -> {
                    trackCodeInput("error")
                    // On failure the typed code is emptied and codeSubmitted is reset, so the user
                    // can type and submit again.
                    updateState {
                        it.copy(
                            isLoading = false,
                            codeInputState =
                                it.codeInputState.copy(
                                    code = "",
                                    error = true,
                                    errorMessage = authStep.message,
                                    codeSubmitted = false,
                                ),
                        )
                    }
                }
                else -> {
                    updateState { it.copy(isLoading = false) }
                }
            }
        }
    }

    /**
     * Any edit clears the error and codeSubmitted from a previous attempt.
     */
    fun onCodeChange(code: String) {
        updateState {
            it.copy(
                codeInputState =
                    it.codeInputState.copy(
                        code = code,
                        error = false,
                        errorMessage = null,
                        codeSubmitted = false,
                    ),
            )
        }
    }

    /**
     * Typing clears any shown email error. The resend cache is keyed on the submitted email, not
     * this field.
     */
    fun onEmailChange(email: String) {
        updateState {
            it.copy(
                emailInputState =
                    it.emailInputState.copy(
                        email = email,
                        isError = false,
                        errorMessage = null,
                    ),
            )
        }
    }

    /**
     * A blank currentEmail means no code has been requested yet, so there is nothing to resend.
     */
    fun onResendCode() {
        if (currentViewState.isLoading) return
        val email = currentViewState.codeInputState.currentEmail
        if (email.isBlank()) return

        // Optimistic 60s UI timer so the "Send new code" button greys out
        // immediately instead of waiting for the round-trip.
        val resendAvailableAt = System.currentTimeMillis() + 60_000L
        // savedResendTime is also updated, so going back and resubmitting the same email keeps the
        // new 60 s window.
        savedResendTime = resendAvailableAt
        updateState {
            it.copy(
                isLoading = false,
                codeInputState =
                    it.codeInputState.copy(
                        error = false,
                        resendAvailableAt = resendAvailableAt,
                    ),
            )
        }

        // The result of resendCode is not read: no error is shown, and the timer runs even if the
        // resend fails.
        viewModelScope.launch { authManager.resendCode(email) }
    }

    /**
     * Resets both inputs and the cache, so the next submit always makes a new request, even for
     * the same address.
     */
    fun onChangeEmail() {
        lastSubmittedEmail = null
        savedResendTime = null
        updateState {
            it.copy(
                isLoading = false,
                screenState = LoginScreenState.EMAIL_INPUT,
                emailInputState = EmailInputState(),
                codeInputState = CodeInputState(),
                isLoginSkipped = false,
            )
        }
    }

    /**
     * Marks Telegram as pending and opens a link with no isLoading guard. The outcome arrives only
     * through eventBus.isAuthenticated. Example: deviceId abc adds start=ma_abc to baseTgUrl.
     */
    fun onTelegramClick(context: Context) =
        viewModelScope.launch {
            pendingOAuthService = "telegram"
            val baseUrl = environment.baseTgUrl
            val link = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("start", "ma_${deviceId}")
                .build().toString()
            openUrl(context, link)
        }

    /**
     * Loading is turned on only by the callback passed to loginWithGoogle, not before the call.
     * pendingOAuthService is set first, so the observer can attribute a success to Google.
     */
    fun onGoogleClick(context: Context) {
        if (currentViewState.isLoading) return
        pendingOAuthService = "google"
        viewModelScope.launch {
            val step = authManager.loginWithGoogle(context) {
                updateState { it.copy(isLoading = true, isLoginSkipped = false) }
            }
            // Auth success is handled by `observeAuthEvents` through
            // `eventBus.isAuthenticated`; only failure and cancel are handled here.
            if (eventBus.isAuthenticated.value) return@launch
            // The call returned without the user being signed in, which means a failure or a
            // cancel. Only a Failure sends its message, and the snackbar appears through
            // observeAuthEvents.
            pendingOAuthService = null
            updateState { it.copy(isLoading = false) }
            if (step is AuthStep.Failure) errorMessages.send(step.message)
        }
    }

    /**
     * Result of the Yandex login. A `null` token means the login was not completed.
     */
    fun onYandexResult(accessToken: String?) {
        // A null token clears loading before the isLoading guard, so a cancelled Yandex login
        // always removes the spinner.
        if (accessToken == null) {
            updateState { it.copy(isLoading = false) }
            return
        }
        // A token that arrives while a request is running is ignored.
        if (currentViewState.isLoading) return
        pendingOAuthService = "yandex"
        viewModelScope.launch {
            val step = authManager.loginWithYandex(accessToken) {
                updateState { it.copy(isLoading = true, isLoginSkipped = false) }
            }
            // Auth success path is handled by `observeAuthEvents` via eventBus —
            // see the matching comment on `onGoogleClick`.
            if (eventBus.isAuthenticated.value) return@launch
            pendingOAuthService = null
            updateState { it.copy(isLoading = false) }
            if (step is AuthStep.Failure) errorMessages.send(step.message)
        }
    }

    /**
     * When signed in, this waits up to 2000 ms for the first non-null user. On timeout the id is
     * null. When signed out, it reads only the current user. The URL is stored in supportUrl for
     * the UI to open, and onDeeplinkHandled clears it afterwards.
     */
    fun onSupportClick() =
        viewModelScope.launch {
            // When authenticated, wait up to 2s for the user to be loaded.
            val userId =
                if (eventBus.isAuthenticated.value) {
                    withTimeoutOrNull(2_000L) { vpnConfigRepository.userFlow.filterNotNull().first() }?.id
                } else {
                    vpnConfigRepository.userFlow.value?.id
                }
            val link = environment.getSupportTgBotUrl(userId)
            updateState { it.copy(supportUrl = link) }
        }

    /**
     * postPaid is kept both at the top level of the state and in the email input state. The three
     * setters below write only to the email input state.
     */
    fun setPostPaid(postPaid: Boolean) {
        updateState {
            it.copy(
                postPaid = postPaid,
                emailInputState = it.emailInputState.copy(postPaid = postPaid),
            )
        }
    }

    fun setPostPaywall(postPaywall: Boolean) {
        updateState {
            it.copy(emailInputState = it.emailInputState.copy(postPaywall = postPaywall))
        }
    }

    fun setProfileShare(profileShare: Boolean) {
        updateState {
            it.copy(emailInputState = it.emailInputState.copy(profileShare = profileShare))
        }
    }

    fun setEmailOnly(emailOnly: Boolean) {
        updateState {
            it.copy(emailInputState = it.emailInputState.copy(emailOnly = emailOnly))
        }
    }

    /**
     * markLoginSkipped finishes before the action is sent, so the preference is stored before
     * navigation. isLoginSkipped in the view state is not changed here.
     */
    fun onSkipClick(returnToPrevious: Boolean = false) =
        viewModelScope.launch {
            // Persist the skip decision before navigating.
            userPreferencesStore.markLoginSkipped()
            viewActions.send(
                if (returnToPrevious) LoginAction.NavigateBack else LoginAction.NavigateToMain,
            )
        }

    /**
     * Consumes the pending `supportTgBotUrl` deeplink so it is not opened again.
     */
    fun onDeeplinkHandled() {
        updateState { it.copy(supportUrl = null) }
    }

    /**
     * A non-empty flowFromNavigation is used as it stands. Otherwise the cohort checks run in
     * order and the first match wins, with an empty flow when none matches.
     */
    fun trackMainScreenAppear(flowFromNavigation: String = "") {
        val event = AuthMetricEvent.MAIN_SCREEN_APPEAR
        val flow = flowFromNavigation.ifEmpty {
            when {
                ExperimentManager.isLoginCohort() -> "GROWTH-61_1"
                ExperimentManager.isLoginFromTariffCohort() ||
                    ExperimentManager.isMandatoryLoginCohort() -> "GROWTH-61_2"
                else -> ""
            }
        }
        authMetricsUseCase.trackEvent(event = event, flow = flow)
    }

    fun trackCodeScreenAppear() {
        authMetricsUseCase.trackEvent(AuthMetricEvent.CODE_SCREEN_APPEAR)
    }

    /**
     * The service is passed through as given. It is not checked against the names set in
     * pendingOAuthService.
     */
    fun trackOAuthButtonTap(service: String) {
        authMetricsUseCase.trackEvent(
            event = AuthMetricEvent.OAUTH_BUTTON_TAP,
            service = service,
        )
    }

    /**
     * Called from the isAuthenticated observer with the pending service name: google, yandex or
     * telegram.
     */
    fun trackOAuthSucceed(service: String) {
        authMetricsUseCase.trackEvent(
            event = AuthMetricEvent.OAUTH_SUCCEED,
            service = service,
        )
    }

    fun trackMailSucceed() {
        authMetricsUseCase.trackEvent(event = AuthMetricEvent.MAIL_SUCCEED)
    }

    fun trackContinueButtonTap() {
        authMetricsUseCase.trackEvent(event = AuthMetricEvent.CONTINUE_BUTTON_TAP)
    }

    fun trackChangeMailButtonTap() {
        authMetricsUseCase.trackEvent(event = AuthMetricEvent.CHANGE_MAIL_BUTTON_TAP)
    }

    fun trackSendNewCodeButtonTap() {
        authMetricsUseCase.trackEvent(event = AuthMetricEvent.SEND_NEW_CODE_BUTTON_TAP)
    }

    /**
     * The values passed in this class are ok and error, from onCodeSubmit.
     */
    fun trackCodeInput(state: String) {
        authMetricsUseCase.trackEvent(event = AuthMetricEvent.CODE_INPUT, state = state)
    }

    fun trackLoaderAppear() {
        authMetricsUseCase.trackEvent(event = AuthMetricEvent.LOADER_APPEAR)
    }

    fun trackSkipButtonTap() {
        authMetricsUseCase.trackEvent(event = AuthMetricEvent.SKIP_BUTTON_TAP)
    }

    /**
     * Only changes the sheet's visibility flag, and hideWhyEmailSheet resets it.
     */
    fun showWhyEmailSheet() {
        updateState { it.copy(isWhyEmailSheetVisible = true) }
    }

    fun hideWhyEmailSheet() {
        updateState { it.copy(isWhyEmailSheetVisible = false) }
    }
}
