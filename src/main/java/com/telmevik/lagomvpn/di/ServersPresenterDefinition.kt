/*
 * Builds a ServersPresenterFactory for Koin from the config loading use case, the ping calculation
 * use case and the VPN config repository.
 */
package com.telmevik.lagomvpn.di

import com.telmevik.lagomvpn.main.ServersPresenterFactory
import com.telmevik.lagomvpn.main.domain.usecases.CalculatePingUseCase
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Order matters: the three resolved values are passed positionally to the factory's constructor.
 */
val ServersPresenterDefinition: Scope.(ParametersHolder) -> Any = {
    ServersPresenterFactory(
        get<LoadConfigsUseCase>(),
        get<CalculatePingUseCase>(),
        get<VpnConfigRepository>()
    )
}
