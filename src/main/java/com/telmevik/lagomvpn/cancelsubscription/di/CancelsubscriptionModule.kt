/*
 * Wires the cancel-subscription feature into Koin so its screen can be built with all of its
 * dependencies. The Retrofit-backed API feeds the service, the service feeds the repository, and
 * the repository feeds the view model. Each is requested by its interface. Koin resolves each
 * definition lazily on first use, so the order of declarations does not matter. Retrofit,
 * BackgroundTaskApi, VpnConfigRepository, SendReportUseCase and AppMetricsAnalyticsService are not
 * declared here, so another loaded module must supply them or creation throws.
 */
package com.telmevik.lagomvpn.cancelsubscription.di

import com.telmevik.lagomvpn.analytics.data.service.AppMetricsAnalyticsService
import com.telmevik.lagomvpn.cancelsubscription.data.CancelApi
import com.telmevik.lagomvpn.cancelsubscription.data.CancelServiceImpl
import com.telmevik.lagomvpn.cancelsubscription.data.CancelSubscriptionRepositoryImpl
import com.telmevik.lagomvpn.cancelsubscription.domain.CancelService
import com.telmevik.lagomvpn.cancelsubscription.domain.CancelSubscriptionRepository
import com.telmevik.lagomvpn.cancelsubscription.presentation.CancelSubscriptionViewModel
import com.telmevik.lagomvpn.cancelsubscription.usecases.CancelSubscriptionMetricsUseCase
import com.telmevik.lagomvpn.cancelsubscription.usecases.CancelSubscriptionMetricsUseCaseImpl
import com.telmevik.lagomvpn.network.backgroundtask.BackgroundTaskApi
import com.telmevik.lagomvpn.reports.domain.usecases.SendReportUseCase
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.bind
import org.koin.dsl.module
import retrofit2.Retrofit

val cancelSubscriptionModule = module {

    // Built once and reused, because Retrofit proxies are costly to create.
    single<CancelApi> {
        provideCancelApi(get())
    }

    // The bind registers this same singleton under CancelService, which is the type the repository
    // asks for below.
    single<CancelServiceImpl> {
        CancelServiceImpl(cancelApi = get<CancelApi>(), backgroundTaskApi = get<BackgroundTaskApi>())
    } bind CancelService::class

    single<CancelSubscriptionRepositoryImpl> {
        CancelSubscriptionRepositoryImpl(
            cancelService = get<CancelService>(),
            vpnConfigRepository = get<VpnConfigRepository>()
        )
    } bind CancelSubscriptionRepository::class

    single<CancelSubscriptionMetricsUseCaseImpl>{
        CancelSubscriptionMetricsUseCaseImpl(appMetricsAnalyticsService = get<AppMetricsAnalyticsService>())
    } bind CancelSubscriptionMetricsUseCase::class

    // Gives a fresh view model for each ViewModelStoreOwner instead of a shared singleton.
    viewModel {
        CancelSubscriptionViewModel(
            repository = get<CancelSubscriptionRepository>(),
            sendReportUseCase = get<SendReportUseCase>(),
            vpnConfigRepository = get<VpnConfigRepository>()
        )
    }
}

/**
 * Retrofit.create returns a proxy that turns CancelApi's annotated methods into HTTP calls.
 */
private fun provideCancelApi(retrofit: Retrofit): CancelApi {
    return retrofit.create(CancelApi::class.java)
}
