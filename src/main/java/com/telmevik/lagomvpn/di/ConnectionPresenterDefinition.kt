/*
 * Tells Koin how to build a ConnectionPresenterFactory from the VPN connection use case, cookie
 * extractor, main metrics use case and user preferences store found in the scope.
 */
package com.telmevik.lagomvpn.di

import com.telmevik.lagomvpn.analytics.domain.usecases.MainMetricsUseCase
import com.telmevik.lagomvpn.data.prefs.UserPreferencesStore
import com.telmevik.lagomvpn.main.ConnectionPresenterFactory
import com.telmevik.lagomvpn.main.domain.usecases.VpnConnectionUseCase
import com.telmevik.lagomvpn.util.network.CookieExtractor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Each get is resolved when this lambda runs, and the order must match the factory's constructor.
 */
val ConnectionPresenterDefinition: Scope.(ParametersHolder) -> Any = {
    ConnectionPresenterFactory(
        get<VpnConnectionUseCase>(),
        get<CookieExtractor>(),
        get<MainMetricsUseCase>(),
        get<UserPreferencesStore>()
    )
}
