/*
 * Builds VpnConfigRepositoryImpl for Koin by pairing the remote VpnConfigService with the local
 * AppDatabase and a CoroutineScope.
 */
package com.telmevik.lagomvpn.di

import com.telmevik.lagomvpn.data.db.AppDatabase
import com.telmevik.lagomvpn.subscription.data.repository.VpnConfigRepositoryImpl
import com.telmevik.lagomvpn.subscription.data.repository.VpnConfigService
import kotlinx.coroutines.CoroutineScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * All three dependencies come from Koin, so the VpnConfigService definition must be registered
 * too.
 */
val VpnConfigRepositoryDefinition: Scope.(ParametersHolder) -> Any = {
    VpnConfigRepositoryImpl(get<VpnConfigService>(), get<AppDatabase>(), get<CoroutineScope>())
}
