/*
 * Registers the analytics services with Koin: a shared common-info provider, the app metrics
 * service, the Adjust service, and an Adjust initializer that starts eagerly.
 */
package com.telmevik.lagomvpn.analytics.di

import com.telmevik.lagomvpn.analytics.data.service.AdjustAnalyticsService
import com.telmevik.lagomvpn.analytics.data.service.AdjustSdkInitializer
import com.telmevik.lagomvpn.analytics.data.service.AppMetricsAnalyticsService
import com.telmevik.lagomvpn.analytics.domain.model.NameToToken
import com.telmevik.lagomvpn.analytics.domain.repository.CommonInfoProvider
import com.telmevik.lagomvpn.deeplink.DeferredDeeplinkBus
import kotlinx.coroutines.CoroutineScope
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

val analyticsModule = module {
    singleOf(::CommonInfoProvider)
    single {
        // infoProvider is passed as a method reference, so the service asks for fresh common info
        // each time instead of holding a copy taken now.
        AppMetricsAnalyticsService.create(
            appContext = androidContext(),
            infoProvider = get<CommonInfoProvider>()::getCommonInfo,
            regionPreferencesStore = get(),
        )
    }
    single { AdjustAnalyticsService(androidContext(), NameToToken) }
    // Adjust starts with Koin; its deferred deep links go to the bus MainActivity reads.
    single(createdAtStart = true) {
        // One CommonInfoProvider supplies both the info function and the user-id flow, so both
        // describe the same user.
        val infoProvider = get<CommonInfoProvider>()
        AdjustSdkInitializer(
            context = androidContext(),
            infoProvider = infoProvider::getCommonInfo,
            userIdFlow = infoProvider.userIdFlow,
            scope = get<CoroutineScope>(),
            onDeferredDeeplink = get<DeferredDeeplinkBus>()::emit,
        ).apply { initialize() }
    }
}
