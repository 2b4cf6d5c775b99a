/*
 * Creates the VpnConfigService proxy from the shared Retrofit instance, reusing its base URL,
 * client and converters.
 */
package com.telmevik.lagomvpn.di

import com.telmevik.lagomvpn.subscription.data.repository.VpnConfigService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit

val VpnConfigServiceDefinition: Scope.(ParametersHolder) -> Any = {
    get<Retrofit>().create(VpnConfigService::class.java)
}
