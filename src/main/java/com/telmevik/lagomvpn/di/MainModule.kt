/*
 * Wires the main screen's object graph with Koin: network services, auth and session helpers,
 * repositories and use cases are singletons, presenter factories and the report use case are
 * factories, and the two ViewModels are ViewModel definitions. Koin resolves each constructor
 * parameter with get() only when the definition is first requested, so the order of lines here
 * does not matter. A bind call makes one instance also resolvable as its interface. Constructors
 * can therefore ask for interfaces such as AuthManager or VpnConfigRepository and receive the Impl
 * singleton.
 */
package com.telmevik.lagomvpn.di

import com.telmevik.lagomvpn.analytics.domain.usecases.MainMetricsUseCase
import com.telmevik.lagomvpn.analytics.domain.usecases.MainMetricsUseCaseImpl
import com.telmevik.lagomvpn.auth.api.AuthApi
import com.telmevik.lagomvpn.auth.data.AnalyticsTrackersProvider
import com.telmevik.lagomvpn.auth.data.AuthService
import com.telmevik.lagomvpn.auth.data.AuthServiceImpl
import com.telmevik.lagomvpn.auth.data.AuthTokenRefresher
import com.telmevik.lagomvpn.auth.data.AuthorizedUserTrackersSyncService
import com.telmevik.lagomvpn.auth.domain.AuthManager
import com.telmevik.lagomvpn.auth.domain.AuthManagerImpl
import com.telmevik.lagomvpn.auth.domain.LoginFinalizer
import com.telmevik.lagomvpn.auth.domain.SessionCleaner
import com.telmevik.lagomvpn.auth.domain.SessionCleanupCoordinator
import com.telmevik.lagomvpn.auth.domain.usecases.GoogleSignInUseCase
import com.telmevik.lagomvpn.billing.PurchaseEligibilityGate
import com.telmevik.lagomvpn.data.SessionState
import com.telmevik.lagomvpn.data.TokenStorage
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore
import com.telmevik.lagomvpn.extensions.resource_provider.ResourceProvider
import com.telmevik.lagomvpn.main.ConnectionPresenterFactory
import com.telmevik.lagomvpn.main.DialogPresenterFactory
import com.telmevik.lagomvpn.main.MainViewModel
import com.telmevik.lagomvpn.main.PromoPresenterFactory
import com.telmevik.lagomvpn.main.PurchaseEligibilityGateImpl
import com.telmevik.lagomvpn.main.RatingPresenterFactory
import com.telmevik.lagomvpn.main.RegionPresenterFactory
import com.telmevik.lagomvpn.main.ServersPresenterFactory
import com.telmevik.lagomvpn.main.SubscriptionAlertsPresenterFactory
import com.telmevik.lagomvpn.main.data.SocialLinksService
import com.telmevik.lagomvpn.main.domain.usecases.ActualityAppVersionProvider
import com.telmevik.lagomvpn.main.domain.usecases.CalculatePingUseCase
import com.telmevik.lagomvpn.main.domain.usecases.DialogManagerUseCase
import com.telmevik.lagomvpn.main.domain.usecases.GetSocialLinksUseCase
import com.telmevik.lagomvpn.main.domain.usecases.GetSocialLinksUseCaseImpl
import com.telmevik.lagomvpn.main.domain.usecases.PaywallAutoShowUseCase
import com.telmevik.lagomvpn.main.domain.usecases.RatingBottomSheetUseCase
import com.telmevik.lagomvpn.main.domain.usecases.SendUserFeedbackUseCase
import com.telmevik.lagomvpn.main.domain.usecases.SendUserFeedbackUseCaseImpl
import com.telmevik.lagomvpn.main.domain.usecases.VpnConnectionUseCase
import com.telmevik.lagomvpn.network.TokenRefresher
import com.telmevik.lagomvpn.network.authServiceOf
import com.telmevik.lagomvpn.network.serviceOf
import com.telmevik.lagomvpn.reports.domain.usecases.SendReportUseCase
import com.telmevik.lagomvpn.reports.feedback.FeedbackViewModel
import com.telmevik.lagomvpn.subscription.data.repository.PaymentEligibilityRepositoryImpl
import com.telmevik.lagomvpn.subscription.data.repository.PaymentEligibilityService
import com.telmevik.lagomvpn.subscription.data.repository.VpnConfigRepositoryImpl
import com.telmevik.lagomvpn.subscription.data.repository.VpnConfigService
import com.telmevik.lagomvpn.subscription.domain.PaymentEligibilityRepository
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.subscription.domain.usecases.FetchSubscriptionUseCase
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import com.telmevik.lagomvpn.subscription.domain.usecases.SelectCurrentServerUseCase
import features.eventbus.AuthEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

/**
 * Koin module that registers the dependencies of the main LagomVPN screen.
 */
val mainModule = module {
    // SupervisorJob keeps a failing child coroutine from cancelling its siblings or the scope
    // itself. As a single, every class that injects CoroutineScope shares this one IO-backed
    // scope, and nothing in this module cancels it.
    single<CoroutineScope> { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
    // The bus is built from TokenStorage's sessionState. Resolving AuthEventBus for the first time
    // therefore also creates the TokenStorage instance.
    single<AuthEventBus> { AuthEventBus(get<TokenStorage>().sessionState) }
    authServiceOf<AuthApi>()
    serviceOf<VpnConfigService>()
    serviceOf<PaymentEligibilityService>()
    serviceOf<SocialLinksService>()
    // With bind, get<TokenRefresher>() and get<AuthTokenRefresher>() return the same instance, not
    // two separate singletons.
    singleOf(::AuthTokenRefresher) { bind<TokenRefresher>() }
    singleOf(::AuthServiceImpl) { bind<AuthService>() }
    singleOf(::AnalyticsTrackersProvider)
    singleOf(::AuthorizedUserTrackersSyncService)
    singleOf(::GoogleSignInUseCase)
    singleOf(::SessionCleaner)
    singleOf(::SessionCleanupCoordinator)
    singleOf(::LoginFinalizer)
    // Consumers that declare an AuthManager parameter receive this AuthManagerImpl singleton, and
    // it is built on first request.
    singleOf(::AuthManagerImpl) { bind<AuthManager>() }
    singleOf(::VpnConfigRepositoryImpl) { bind<VpnConfigRepository>() }
    singleOf(::PaymentEligibilityRepositoryImpl) { bind<PaymentEligibilityRepository>() }
    // The same PurchaseEligibilityGateImpl singleton is what getOrNull in the
    // DialogPresenterFactory definition below resolves while this module is loaded.
    singleOf(::PurchaseEligibilityGateImpl) { bind<PurchaseEligibilityGate>() }
    singleOf(::FetchSubscriptionUseCase)
    singleOf(::SelectCurrentServerUseCase)
    singleOf(::LoadConfigsUseCase)
    singleOf(::MainMetricsUseCaseImpl) { bind<MainMetricsUseCase>() }
    singleOf(::VpnConnectionUseCase)
    singleOf(::CalculatePingUseCase)
    singleOf(::ActualityAppVersionProvider)
    singleOf(::RatingBottomSheetUseCase)
    singleOf(::PaywallAutoShowUseCase)
    singleOf(::DialogManagerUseCase)
    singleOf(::SendUserFeedbackUseCaseImpl) { bind<SendUserFeedbackUseCase>() }
    singleOf(::GetSocialLinksUseCaseImpl) { bind<GetSocialLinksUseCase>() }
    // A factory yields a new SendReportUseCase on every injection, so no state is shared between
    // the classes that receive it.
    factoryOf(::SendReportUseCase)
    // Each presenter factory is created fresh for every injection, so each MainViewModel gets its
    // own instances rather than shared ones.
    factoryOf(::ConnectionPresenterFactory)
    factoryOf(::ServersPresenterFactory)
    factoryOf(::SubscriptionAlertsPresenterFactory)
    // This is spelled out instead of factoryOf because one argument uses getOrNull. If no
    // PurchaseEligibilityGate definition resolves, the presenter factory receives null instead of
    // construction failing.
    factory {
        DialogPresenterFactory(
            dialogManagerUseCase = get<DialogManagerUseCase>(),
            mainMetricsUseCase = get<MainMetricsUseCase>(),
            sessionState = get<SessionState>(),
            onboardingPrefsStore = get<OnboardingPrefsStore>(),
            resourceProvider = get<ResourceProvider>(),
            // Optional: the gate may be absent from the graph
            purchaseEligibilityGate = getOrNull<PurchaseEligibilityGate>(),
        )
    }
    factoryOf(::RatingPresenterFactory)
    factoryOf(::PromoPresenterFactory)
    factoryOf(::RegionPresenterFactory)
    // Koin ties each ViewModel instance to its ViewModelStoreOwner and fills the constructor from
    // the definitions above. As a result, the singletons and factories it depends on must resolve
    // when the screen is opened.
    viewModelOf(::MainViewModel)
    viewModelOf(::FeedbackViewModel)
}
