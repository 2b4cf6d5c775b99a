/*
 * Builds ConnectionPresenter instances by combining four dependencies, held for the factory's
 * lifetime, with a scope, a rating presenter and state callbacks passed in on each call. The
 * caller decides how errors become ErrorInfo, how events are emitted, and how MainState is read
 * and updated, so one factory can serve presenters tied to different scopes.
 */
package com.telmevik.lagomvpn.main

import com.telmevik.lagomvpn.analytics.domain.usecases.MainMetricsUseCase
import com.telmevik.lagomvpn.data.prefs.UserPreferencesStore
import com.telmevik.lagomvpn.main.domain.usecases.VpnConnectionUseCase
import com.telmevik.lagomvpn.util.network.CookieExtractor
import com.telmevik.lagomvpn.util.ui.ErrorInfo
import kotlinx.coroutines.CoroutineScope

/**
 * Фабрика для создания ConnectionPresenter.
 */
class ConnectionPresenterFactory(
    private val vpnConnectionUseCase: VpnConnectionUseCase,
    private val cookieExtractor: CookieExtractor,
    private val mainMetricsUseCase: MainMetricsUseCase,
    private val userPreferencesStore: UserPreferencesStore,
) {
    /**
     * updateState takes a function from the old MainState to the new one, not a finished state.
     * Each call builds a new presenter and nothing is cached.
     */
    fun create(
        scope: CoroutineScope,
        ratingPresenter: RatingPresenter,
        convertError: (Throwable) -> ErrorInfo,
        emitEvent: suspend (MainEvent) -> Unit,
        currentState: () -> MainState,
        updateState: ((MainState) -> MainState) -> Unit,
    ): ConnectionPresenter {
        return ConnectionPresenter(
            scope = scope,
            vpnConnectionUseCase = vpnConnectionUseCase,
            cookieExtractor = cookieExtractor,
            mainMetricsUseCase = mainMetricsUseCase,
            userPreferencesStore = userPreferencesStore,
            ratingPresenter = ratingPresenter,
            convertError = convertError,
            emitEvent = emitEvent,
            currentState = currentState,
            updateState = updateState,
        )
    }
}
