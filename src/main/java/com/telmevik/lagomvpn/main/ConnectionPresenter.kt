/*
 * Mirrors the VPN connection status into the shared MainState and runs connect, disconnect and
 * log-upload work as coroutines in the given scope. start() must be called first so that status
 * and bypass changes reach the state; connect and disconnect share the connectionJob slot and
 * cancel its earlier job before launching. When a subscription expires, the presenter moves the
 * selection to the best free server and forces a disconnect. forcedDisconnecting holds back stale
 * Connected updates until that finishes. A reconnect request uploads logs and sets a flag that the
 * next fresh config result consumes to connect again.
 */
package com.telmevik.lagomvpn.main

import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.util.Log

import com.telmevik.lagomvpn.analytics.domain.usecases.MainMetricsUseCase
import com.telmevik.lagomvpn.data.prefs.UserPreferencesStore
import com.telmevik.lagomvpn.main.domain.usecases.VpnConnectionUseCase
import com.telmevik.lagomvpn.subscription.domain.LoadConfigsResult
import com.telmevik.lagomvpn.util.doAtLeast
import com.telmevik.lagomvpn.util.switchJob
import com.telmevik.lagomvpn.util.network.CallResult
import com.telmevik.lagomvpn.util.network.CookieExtractor
import com.telmevik.lagomvpn.util.ui.ErrorInfo
import com.telmevik.lagomvpn.vpn_gate.ServerSubscriptionAccess
import com.telmevik.lagomvpn.vpn_gate.VpnConnectionStatus
import com.telmevik.lagomvpn.vpn_gate.dto.ServerConfig
import com.telmevik.resources.R

import io.sentry.Attachment
import io.sentry.Sentry
import io.sentry.SentryLevel

import java.io.File
import java.util.concurrent.CancellationException

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class ConnectionPresenter(
    private val scope: CoroutineScope,
    private val vpnConnectionUseCase: VpnConnectionUseCase,
    private val cookieExtractor: CookieExtractor,
    private val mainMetricsUseCase: MainMetricsUseCase,
    private val userPreferencesStore: UserPreferencesStore,
    private val ratingPresenter: RatingPresenter,
    private val convertError: (Throwable) -> ErrorInfo,
    private val emitEvent: suspend (MainEvent) -> Unit,
    private val currentState: () -> MainState,
    private val updateState: ((MainState) -> MainState) -> Unit
) {

    /**
     * Holds the current connect, disconnect or expiry-switch job; every writer cancels the
     * previous job before assigning a new one.
     */
    private var connectionJob: Job? by switchJob()
    private var uploadLogJob: Job? = null
    /**
     * Set by onReconnectRequested and consumed once by maybeAutoConnectAfterReconnect; a forced
     * switch to a free server clears it.
     */
    private var pendingConnectOnSuccess = false
    /**
     * Keeps the free-server switch to once per expiry; it is reset when a result is not expired or
     * is in the grace period.
     */
    private var expirySwitchTriggered = false

    /**
     * Volatile so that a write in the switch coroutine is seen by the status collector without
     * other synchronization.
     */
    @Volatile
    private var forcedDisconnecting = false

    /**
     * Holds the intent from VpnService.prepare until the UI reports the outcome; null means no
     * request is pending.
     */
    private val _vpnPermissionRequest = MutableStateFlow<Intent?>(null)
    val vpnPermissionRequest: StateFlow<Intent?> = _vpnPermissionRequest.asStateFlow()

    /**
     * Returns "free" also when the subscription info or the tariff is null.
     */
    private fun getSub(): String {
        return if (currentState().subscriptionInfo?.tariff?.isPro == true) "paid" else "free"
    }

    /**
     * Each call launches two more collectors, so it should run once. Because Connected and
     * Disconnecting both map to Connected, distinctUntilChanged drops the move from Connected to
     * Disconnecting.
     */
    fun start() {
        vpnConnectionUseCase.connectionState
            .map { it.toUiState() }
            .distinctUntilChanged()
            .onEach { status ->
                // Ignore a stale Connected state while a forced disconnect is in progress
                if (forcedDisconnecting && status == ConnectionState.Connected) return@onEach
                // Only a real Disconnected clears the flag, so a stale Connected is still ignored
                // while the disconnect is pending.
                if (status == ConnectionState.Disconnected) {
                    forcedDisconnecting = false
                }
                updateState { it.copy(connectionState = status) }
            }
            .launchIn(scope)

        vpnConnectionUseCase.bypassActive
            .onEach { bypass ->
                updateState { it.copy(bypassActive = bypass) }
            }
            .launchIn(scope)
    }

    fun toggleClicked() {
        // Reads the raw status because the UI state shows Disconnecting as Connected; a tap at
        // that moment would otherwise start a second disconnect.
        val status = vpnConnectionUseCase.connectionState.value
        if (status == VpnConnectionStatus.Disconnecting) {
            return
        }

        if (currentState().connectionState.isConnected()) {
            disconnect()
        } else {
            // Does nothing when no server or config is selected.
            currentState().selectedServer?.config?.let(::connect)
        }
    }

    fun requestVpnPermission(context: Context) {
        // prepare returns null when permission is already granted, so the toggle runs at once.
        val intent = VpnService.prepare(context)
        if (intent != null) {
            _vpnPermissionRequest.value = intent
        } else {
            toggleClicked()
        }
    }

    fun onVpnPermissionResult(granted: Boolean) {
        if (granted) {
            toggleClicked()
        }
        // Cleared whether or not permission was granted, so the same request is not shown again.
        _vpnPermissionRequest.value = null
    }

    /**
     * Also cancels any pending log upload. The state becomes Disconnected on both the success path
     * and the exception path.
     */
    fun disconnect() {
        uploadLogJob?.cancel()
        connectionJob?.cancel()
        connectionJob = scope.launch {
            try {
                mainMetricsUseCase.connectionStart(cookieExtractor.hasAccessToken(), getSub())
                vpnConnectionUseCase.disconnect()
                mainMetricsUseCase.connectionEnd(cookieExtractor.hasAccessToken(), getSub())
                updateState { it.copy(connectionState = ConnectionState.Disconnected) }
            } catch (e: Exception) {
                updateState { it.copy(connectionState = ConnectionState.Disconnected) }
            }
        }
    }

    fun connect(config: ServerConfig) {
        if (cookieExtractor.isSessionCleanupPending()) {
            Log.w("ConnectionPresenter", "Skip connect: session cleanup pending")
            return
        }
        connectionJob?.cancel()
        connectionJob = scope.launch {
            // Checked before the Connecting state is set, so with no internet the UI keeps its
            // current state and only an error is shown.
            if (!vpnConnectionUseCase.isInternetAvailable()) {
                emitEvent(MainEvent.ShowError(ErrorInfo(R.string.sentry_sent_title, R.string.no_internet, canReport = true)))
                return@launch
            }

            updateState { it.copy(connectionState = ConnectionState.Connecting) }

            val hasToken = cookieExtractor.hasAccessToken()
            val sub = getSub()
            mainMetricsUseCase.connectionStart(hasToken, getSub())
            val result = doAtLeast(2.seconds) {
                vpnConnectionUseCase.connect(config)
            }
            // The finally block reports connectionEnd for every outcome, including cancellation
            // while the error event is emitted.
            try {
                when (result) {
                    is CallResult.Loading -> Unit
                    is CallResult.Success -> {
                        // Success does not set Connected here; that state arrives through the
                        // status collector in start().
                        mainMetricsUseCase.connectionSuccess(hasToken, sub)
                        ratingPresenter.onSuccessfulVpnConnection()
                    }

                    is CallResult.Error -> {
                        mainMetricsUseCase.connectionError(hasToken, sub)
                        emitEvent(MainEvent.ShowError(convertError(result.error)))
                        updateState { it.copy(connectionState = ConnectionState.Disconnected) }
                    }
                }
            } finally {
                mainMetricsUseCase.connectionEnd(hasToken, sub)
            }
        }
    }

    /**
     * With the flag set, a fresh result and current server S, the method stores S's name and
     * connects to S. The flag is cleared first, so a later result does not reconnect.
     */
    suspend fun maybeAutoConnectAfterReconnect(result: LoadConfigsResult) {
        val server = result.currentServer ?: return
        if (!pendingConnectOnSuccess || result.isStale) return
        pendingConnectOnSuccess = false
        userPreferencesStore.setLastSelectedServerName(server.name)
        connect(server.config)
    }

    fun syncExpirySwitch(result: LoadConfigsResult) {
        // In the grace period the guard is reset before each call, so every expired result in the
        // grace period can switch again.
        if (result.isExpired) {
            if (result.subscription.subscription.isGracePeriod) {
                expirySwitchTriggered = false
            }
            switchToFreeServerIfOnPro(result)
        } else {
            expirySwitchTriggered = false
        }
    }

    private fun switchToFreeServerIfOnPro(result: LoadConfigsResult) {
        // Example with pings 40, null and 25: 25 is chosen. If every ping is null, minByOrNull
        // returns the first free server. With no free server, nothing changes.
        if (expirySwitchTriggered) return
        // Free server with the lowest ping; servers without a ping come last
        val bestFree = result.serversList
            .filter { it.config.access == ServerSubscriptionAccess.FREE }
            .minByOrNull { server -> server.ping ?: Int.MAX_VALUE }
            ?: return
        // The flags are set before the state update, so a Connected emitted before the disconnect
        // completes is ignored by the collector.
        expirySwitchTriggered = true
        forcedDisconnecting = true
        pendingConnectOnSuccess = false
        uploadLogJob?.cancel()
        connectionJob?.cancel()
        updateState {
            it.copy(
                selectedServer = bestFree,
                connectionState = ConnectionState.Disconnected,
                isAutoConnect = false
            )
        }
        connectionJob = scope.launch {
            try {
                userPreferencesStore.setLastSelectedServerName(bestFree.name)
                userPreferencesStore.setAutoConnectEnabled(false)
                runCatching {
                    vpnConnectionUseCase.disconnect()
                    // Waits at most 3 seconds for Disconnected. On a timeout this yields null and
                    // the job ends without an error.
                    withTimeoutOrNull(3_000) {
                        vpnConnectionUseCase.connectionState.first { it == VpnConnectionStatus.Disconnected }
                    }
                }.onFailure { error ->
                    if (error is CancellationException) throw error
                }
            } finally {
                // Cleared on every exit path, so a failed or timed-out disconnect does not block
                // Connected updates for good.
                forcedDisconnecting = false
            }
        }
    }

    fun onReconnectRequested(logPath: String) {
        uploadLog(logPath)
        // The flag is set right after the upload starts; it is consumed later when
        // maybeAutoConnectAfterReconnect receives a fresh config result.
        pendingConnectOnSuccess = true
    }

    fun cancelUpload() {
        uploadLogJob?.cancel()
    }

    /**
     * Runs on the IO dispatcher and sends every non-empty file in the directory of the given path,
     * not only that one file.
     */
    private fun uploadLog(path: String) {
        uploadLogJob?.cancel()
        uploadLogJob = scope.launch(Dispatchers.IO) {
            val file = File(path)
            val parentDir = file.parentFile
            if (parentDir == null) {
                return@launch
            }
            if (!vpnConnectionUseCase.isInternetAvailable()) {
                return@launch
            }
            runCatching {
                val files = parentDir.listFiles {
                    it.isFile && it.length() > 0
                }.orEmpty()

                val attachments = files.map { file ->
                    Attachment(file.absolutePath)
                }
                // Returns without any event when the directory has no non-empty files.
                if (attachments.isEmpty()) {
                    return@launch
                }
                // withScope limits the attachments, tags and level to this single captured
                // message.
                Sentry.withScope { scope ->
                    for (attachment in attachments) {
                        scope.addAttachment(attachment)
                    }

                    scope.setTag("xray_logs", "true")
                    scope.setTag("log_dir", parentDir.name)

                    scope.level = SentryLevel.INFO
                    Sentry.captureMessage("All XRay logs")
                }
            }.onFailure {
                emitEvent(
                    MainEvent.ShowError(
                        ErrorInfo(
                            R.string.sentry_sent_title,
                            R.string.sentry_sent_description,
                            canReport = true
                        )
                    )
                )
            }
        }
    }

    /**
     * Disconnecting is shown as Connected, so the UI keeps its connected look until the disconnect
     * has finished.
     */
    private fun VpnConnectionStatus.toUiState(): ConnectionState {
        return when (this) {
            VpnConnectionStatus.Connecting -> ConnectionState.Connecting
            VpnConnectionStatus.Connected,
            VpnConnectionStatus.Disconnecting -> ConnectionState.Connected

            VpnConnectionStatus.Disconnected -> ConnectionState.Disconnected
        }
    }
}
