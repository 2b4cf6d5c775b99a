/*
 * Builds a ServersPresenter by combining injected dependencies for config loading, ping
 * calculation and the config repository with collaborators supplied by the caller. The factory
 * keeps no state of its own, so every create call yields a separate presenter that shares the same
 * three injected objects.
 */
package com.telmevik.lagomvpn.main

import com.telmevik.lagomvpn.main.domain.usecases.CalculatePingUseCase
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import kotlinx.coroutines.CoroutineScope

class ServersPresenterFactory(
    private val loadConfigsUseCase: LoadConfigsUseCase,
    private val calculatePingUseCase: CalculatePingUseCase,
    private val vpnConfigRepository: VpnConfigRepository,
) {
    /**
     * The auth check and the state accessors are lambdas, so they are evaluated each time they are
     * invoked and see the caller's current values. emitEvent is a suspend function and can only be
     * called from a coroutine.
     */
    fun create(
        scope: CoroutineScope,
        promoPresenter: PromoPresenter,
        isAuthenticated: () -> Boolean,
        emitEvent: suspend (MainEvent) -> Unit,
        currentState: () -> MainState,
        updateState: ((MainState) -> MainState) -> Unit,
    ): ServersPresenter =
        ServersPresenter(
            scope = scope,
            loadConfigsUseCase = loadConfigsUseCase,
            calculatePingUseCase = calculatePingUseCase,
            vpnConfigRepository = vpnConfigRepository,
            promoPresenter = promoPresenter,
            isAuthenticated = isAuthenticated,
            emitEvent = emitEvent,
            currentState = currentState,
            updateState = updateState,
        )
}
