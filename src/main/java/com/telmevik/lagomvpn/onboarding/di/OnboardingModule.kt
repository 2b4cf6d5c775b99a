/*
 * Registers the Koin definitions for the onboarding screen: a ViewModel factory for
 * OnboardingViewModel and a singleton OnboardingMetricsUseCase backed by the app metrics analytics
 * service. The ViewModel receives that use case along with auth, billing region, preference,
 * device ID, VPN config and cookie collaborators, which other modules must provide.
 */
package com.telmevik.lagomvpn.onboarding.di

import com.fenvimex.lagomvpn.billing.region.BillingRegionProvider
import com.telmevik.lagomvpn.analytics.data.service.AppMetricsAnalyticsService
import com.telmevik.lagomvpn.auth.data.AuthService
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import com.telmevik.lagomvpn.data.prefs.UserPreferencesStore
import com.telmevik.lagomvpn.onboarding.OnboardingViewModel
import com.telmevik.lagomvpn.onboarding.usecases.OnboardingMetricsUseCase
import com.telmevik.lagomvpn.onboarding.usecases.OnboardingMetricsUseCaseImpl
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.util.device_id.DeviceIdProvider
import com.telmevik.lagomvpn.util.network.CookieExtractor
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.bind
import org.koin.dsl.module

val onboardingModule = module {
    // Each get call resolves when the ViewModel is created, and the metrics use case arrives as
    // the shared singleton declared below. Any type missing from the graph fails at that point.
    viewModel {
        OnboardingViewModel(
            onboardingMetrics = get<OnboardingMetricsUseCase>(),
            userPreferencesStore = get<UserPreferencesStore>(),
            authService = get<AuthService>(),
            deviceIdProvider = get<DeviceIdProvider>(),
            billingRegionService = get<BillingRegionProvider>(),
            regionPreferencesStore = get<RegionPreferencesStore>(),
            appMetricsAnalyticsService = get<AppMetricsAnalyticsService>(),
            vpnConfigRepository = get<VpnConfigRepository>(),
            cookieExtractor = get<CookieExtractor>()
        )
    }

    // This matches the loginModule definition argument for argument, so the shared instance
    // behaves the same whichever module supplied it.
    single<OnboardingMetricsUseCase> {
        OnboardingMetricsUseCaseImpl(
            appMetricsAnalyticsService = get<AppMetricsAnalyticsService>()
        )
    } bind OnboardingMetricsUseCase::class
}
