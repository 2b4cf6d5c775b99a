/*
 * Registers the profile feature's dependencies with Koin: a Retrofit-built contact service, a
 * repository and a metrics use case exposed under their interfaces, and a view model. Koin
 * resolves each get() by type on first request, so declaration order here does not matter.
 */
package com.telmevik.lagomvpn.profile.di

import com.telmevik.lagomvpn.profile.ProfileViewModel
import com.telmevik.lagomvpn.profile.data.ProfileContactRepository
import com.telmevik.lagomvpn.profile.data.ProfileContactRepositoryImpl
import com.telmevik.lagomvpn.profile.data.ProfileContactService
import com.telmevik.lagomvpn.profile.useCases.ProfileMetricsUseCase
import com.telmevik.lagomvpn.profile.useCases.ProfileMetricsUseCaseImpl
import features.eventbus.AuthEventBus
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.bind
import org.koin.dsl.module
import retrofit2.Retrofit

val profileModule = module {
    // bind adds the interface as a second key for this same single instance.
    single { ProfileContactRepositoryImpl(get()) }
        .bind(ProfileContactRepository::class)

    single { provideProfileContactService(get()) }

    // Unlike the singles, each view model owner gets its own instance.
    viewModel {
        ProfileViewModel(get(), get(), get(), get(), get(), get<AuthEventBus>())
    }

    single { ProfileMetricsUseCaseImpl(get()) }
        .bind(ProfileMetricsUseCase::class)
}

/**
 * No Retrofit is declared in this module, so one must come from another loaded module or
 * resolution fails at runtime.
 */
private fun provideProfileContactService(retrofit: Retrofit): ProfileContactService =
    retrofit.create(ProfileContactService::class.java)
