package com.telmevik.lagomvpn.main

import android.util.Log
import com.telmevik.lagomvpn.main.domain.usecases.CalculatePingUseCase
import com.telmevik.lagomvpn.subscription.domain.LoadConfigsResult
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import com.telmevik.lagomvpn.util.network.CallResult
import com.telmevik.lagomvpn.util.switchJob
import com.telmevik.lagomvpn.vpn_gate.model.Server
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Config/server-list/ping pipeline.
 */
class ServersPresenter(
    private val scope: CoroutineScope,
    private val loadConfigsUseCase: LoadConfigsUseCase,
    private val calculatePingUseCase: CalculatePingUseCase,
    private val vpnConfigRepository: VpnConfigRepository,
    private val promoPresenter: PromoPresenter,
    private val isAuthenticated: () -> Boolean,
    private val emitEvent: suspend (MainEvent) -> Unit,
    /** Геттер, а не снимок: обработчик загрузки читает актуальный стейт. */
    private val currentState: () -> MainState,
    private val updateState: ((MainState) -> MainState) -> Unit,
) {
    private var pingJob: Job? = null
    private var shouldShowReloadSuccessSnackbar: Boolean = false
    private var configRefreshJob: Job? by switchJob()
    private var lastPingedServerIds: List<String> = emptyList()

    fun start(onLoaded: suspend (LoadConfigsResult) -> Unit) {
        // Слушаем загрузку конфигов целиком (Loading / Success / Error). На Loading/Error
        // НЕ обнуляем servers — сохраняем список из кэша, если он ранее был загружен.
        //
        // Per-result try/catch: исключение в обработчике одного результата не должно
        // обрывать сбор потока.
        loadConfigsUseCase.observe()
            .onEach { result ->
                try {
                    when (result) {
                        is CallResult.Loading -> {
                            // Полноэкранный лоудер — только если кэша ещё нет.
                            val hasCachedConfigs = currentState().hasCachedConfigs()
                            updateState { it.copy(isLoading = !hasCachedConfigs, isConfigLoadError = false) }
                        }

                        is CallResult.Success -> {
                            onLoaded(result.data)
                        }

                        is CallResult.Error -> {
                            // Экран ошибки — только если кэша нет.
                            val hasCachedConfigs = currentState().hasCachedConfigs()
                            updateState {
                                it.copy(
                                    isLoading = false,
                                    isConfigLoadError = !hasCachedConfigs,
                                )
                            }
                        }
                    }
                } catch (t: Throwable) {
                    // Cancellation is rethrown so the collector stops with its scope. Any other
                    // failure is only logged, and the next result is still handled.
                    if (t is CancellationException) throw t
                    Log.e(TAG, "observe handler failed for ${result.javaClass.simpleName}", t)
                }
            }
            .launchIn(scope)
    }

    /** Синхронно берёт isPro из кэша подписки в репозитории (если есть) и проставляет в
     *  стейт. Пишет ТОЛЬКО [MainState.isPro]. */
    fun primeIsProFromCache() {
        // Without cached subscription info, state is left as it is.
        val cached = vpnConfigRepository.subscriptionInfoFlow.value ?: return
        updateState { it.copy(isPro = cached.tariff.isPro) }
    }

    fun onLogin(isRestoredSession: Boolean) {
        // Обновляем конфиги только для восстановленной сессии.
        if (isRestoredSession) {
            configRefreshJob =
                scope.launch {
                    loadConfigsUseCase.refresh(forceRemote = true)
                }
        }
    }

    fun onLogout() {
        configRefreshJob?.cancel()
        pingJob?.cancel()
        // This is cleared so the first list after the next login is pinged even if its ids match
        // the old ones.
        lastPingedServerIds = emptyList()
    }

    /** Применяет свежие [result] к стейту: серверы с пингами текущей сессии, текущий
     *  сервер, подписка/промо/флаги. Ping-сигнатуру (lastPingedServerIds) здесь НЕ
     *  трогаем — её ведёт [measurePing]. */
    fun applyConfigsToState(result: LoadConfigsResult) {
        val isAuth = isAuthenticated()
        val tariff = result.subscription.tariff
        updateState { state ->
            val displayServers = result.serversList.withPingsFrom(state.servers)
            val resolvedCurrent =
                result.currentServer?.let { current ->
                    displayServers.firstOrNull { it.isSameAs(current) } ?: current
                }
            state.copy(
                servers = displayServers,
                selectedServer = resolvedCurrent,

                isPro = tariff.isPro,
                subscriptionInfo = result.subscription,
                trafficUsageInfo = result.trafficUsageInfo,
                mainPromo = promoPresenter.mainPromoForTariff(tariff.id),
                serverListPromo = promoPresenter.serverListPromoForTariff(tariff.id),
                isExpired = result.isExpired,
                isLoading = false,
                isConfigLoadError = false,
                // Persisted stale-флаг.
                isDataStale = result.isStale,
                isAuth = isAuth,
            )
        }
    }

    /** Показ snackbar "Успешное подключение" после ручной перезагрузки конфигов при ошибке. */
    suspend fun maybeEmitReloadSnackbar() {
        if (!shouldShowReloadSuccessSnackbar) return
        // The flag is cleared before emitting, so the snackbar is shown at most once per reload,
        // even if this is called again while emit suspends.
        shouldShowReloadSuccessSnackbar = false
        emitEvent(MainEvent.ShowSnackbar("Успешное подключение к аккаунту.\nПриятного пользования VPN"))
    }

    /** Запускаем пинг, если состав серверов сменился или прошлый пинг отменён либо не
     *  запускался. Пустой список не пингуем. */
    fun maybeMeasurePing(result: LoadConfigsResult) {
        // An empty list leaves the running ping job and lastPingedServerIds untouched.
        if (result.serversList.isEmpty()) return
        val serverIds = result.serversList.map { it.id }
        // A job that finished normally is not cancelled, so it still counts here and the same id
        // list is not pinged again. Only a null job, or one cancelled by stopPing or onLogout,
        // forces a new run.
        val alreadyPinging = pingJob?.isCancelled == false
        // Ids are compared as ordered lists, so the same servers in a new order also restart the
        // ping.
        if (serverIds != lastPingedServerIds || !alreadyPinging) {
            measurePing(result.serversList)
        }
    }

    fun measurePing(servers: List<Server>) {
        // Only one ping flow at a time may write server pings to state.
        pingJob?.cancel()
        // This is recorded before launching, so a maybeMeasurePing with the same ids while this
        // run is active is skipped.
        lastPingedServerIds = servers.map { it.id }

        pingJob =
            calculatePingUseCase(servers)
                .onEach { updatedServers ->
                    updateState { it.updateServers(updatedServers) }
                }
                .launchIn(scope)
    }

    fun reloadConfigsAfterFreeTariff(): Job = scope.launch { loadConfigsUseCase.refresh(forceRemote = true) }

    /** Перезагрузка конфигов с экрана ошибки: показываем лоудер, снимаем ошибку и ставим
     *  флаг для snackbar'а об успехе. */
    fun reloadConfigsFromMainError(): Job = scope.launch {
        updateState { it.copy(isLoading = true, isConfigLoadError = false) }
        // This is set before refresh starts, so it is already true when the loaded result is
        // handled.
        shouldShowReloadSuccessSnackbar = true
        loadConfigsUseCase.refresh(forceRemote = true)
    }

    fun refreshConfigs(): Job = scope.launch { loadConfigsUseCase.refresh(forceRemote = true) }

    fun stopPing() {
        // Отменяется только пинг; configRefreshJob не трогаем.
        pingJob?.cancel()
    }

    private companion object {
        private const val TAG = "ServersPresenter"
    }
}
