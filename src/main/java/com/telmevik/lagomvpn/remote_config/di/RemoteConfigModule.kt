/*
 * Registers the remote-config classes with Koin so they are built by constructor injection. The
 * Firebase service, repository and feature each get one shared instance, and the repository and
 * feature can also be injected by their interface types.
 */
package com.telmevik.lagomvpn.remote_config.di

import com.telmevik.lagomvpn.remote_config.data.repository_impl.RemoteConfigRepositoryImpl
import com.telmevik.lagomvpn.remote_config.data.service.FirebaseRemoteConfigService
import com.telmevik.lagomvpn.remote_config.domain.repository.RemoteConfigRepository
import com.telmevik.lagomvpn.remote_config.domain.usecases.RemoteConfigUseCase
import com.telmevik.lagomvpn.remote_config.feature.RemoteConfigFeature
import com.telmevik.lagomvpn.remote_config.feature.RemoteConfigFeatureImpl
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.bind
import org.koin.dsl.module

val remoteConfigModule = module {
    singleOf(::FirebaseRemoteConfigService)
    singleOf(::RemoteConfigRepositoryImpl) bind RemoteConfigRepository::class
    singleOf(::RemoteConfigFeatureImpl) bind RemoteConfigFeature::class
    // A fresh use case is made on every injection, but it still reaches the single shared
    // repository.
    factoryOf(::RemoteConfigUseCase)
}
