/*
 * Registers the Koin definitions for the login flow: a ViewModel factory for LoginViewModel, plus
 * singletons for the auth and onboarding metrics use cases. Both singletons wrap the app metrics
 * analytics service. LoginViewModel gets its AuthMetricsUseCase from this module. Its other
 * dependencies, such as AuthManager, AuthEventBus and the preference stores, must come from
 * modules loaded with this one.
 */
package com.telmevik.lagomvpn.onboarding.di

import android.app.Application
import com.telmevik.lagomvpn.analytics.data.service.AppMetricsAnalyticsService
import com.telmevik.lagomvpn.auth.domain.AuthManager
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import com.telmevik.lagomvpn.data.prefs.UserPreferencesStore
import com.telmevik.lagomvpn.models.Environment
import com.telmevik.lagomvpn.onboarding.usecases.AuthMetricsUseCase
import com.telmevik.lagomvpn.onboarding.usecases.AuthMetricsUseCaseImpl
import com.telmevik.lagomvpn.onboarding.usecases.OnboardingMetricsUseCase
import com.telmevik.lagomvpn.onboarding.usecases.OnboardingMetricsUseCaseImpl
import com.telmevik.lagomvpn.onboarding.viewmodel.LoginViewModel
import com.telmevik.lagomvpn.remote_config.feature.RemoteConfigFeature
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.util.device_id.DeviceIdProvider
import features.eventbus.AuthEventBus
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.bind
import org.koin.dsl.module

val loginModule = module {
    // Koin builds a new instance for each ViewModel owner that requests it. Every get call
    // resolves when the ViewModel is created, so a type missing from the graph fails then, not
    // when the module loads.
    viewModel {
        LoginViewModel(
            deviceIdProvider = get<DeviceIdProvider>(),
            environment = get<Environment>(),
            authMetricsUseCase = get<AuthMetricsUseCase>(),
            vpnConfigRepository = get<VpnConfigRepository>(),
            authManager = get<AuthManager>(),
            userPreferencesStore = get<UserPreferencesStore>(),
            eventBus = get<AuthEventBus>(),
            application = get<Application>(),
            remoteConfigFeature = get<RemoteConfigFeature>(),
            regionPreferencesStore = get<RegionPreferencesStore>()
        )
    }

    // Koin creates one shared instance lazily, on the first request.
    single<AuthMetricsUseCase> {
        AuthMetricsUseCaseImpl(
            appMetricsAnalyticsService = get<AppMetricsAnalyticsService>()
        )
    } bind AuthMetricsUseCase::class

    // onboardingModule declares this type with the same constructor argument, so either definition
    // produces an equivalent instance.
    single<OnboardingMetricsUseCase> {
        OnboardingMetricsUseCaseImpl(
            appMetricsAnalyticsService = get<AppMetricsAnalyticsService>()
        )
    } bind OnboardingMetricsUseCase::class
}
