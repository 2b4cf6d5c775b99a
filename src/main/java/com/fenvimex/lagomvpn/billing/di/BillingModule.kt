/*
 * Registers the billing pieces with Koin: the Retrofit service, the repository behind its
 * interface, the free-tariff use case, the region provider and the billing view model.
 */
package com.fenvimex.lagomvpn.billing.di

import com.fenvimex.lagomvpn.billing.data.BillingRepository
import com.fenvimex.lagomvpn.billing.data.BillingRepositoryImpl
import com.fenvimex.lagomvpn.billing.data.BillingService
import com.fenvimex.lagomvpn.billing.domain.usecases.SwitchToFreeTariffUseCase
import com.fenvimex.lagomvpn.billing.region.BillingRegionProvider
import com.fenvimex.lagomvpn.billing.region.BillingRegionProviderImpl
import com.fenvimex.lagomvpn.domain.BillingViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.singleOf
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.bind
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.create

val billingModule = module {
    // The service is built from the shared Retrofit instance, so it uses that instance's base URL
    // and interceptors.
    single { get<Retrofit>().create<BillingService>() }
    // Callers asking for BillingRepository get this same single implementation.
    singleOf(::BillingRepositoryImpl) bind BillingRepository::class
    singleOf(::SwitchToFreeTariffUseCase)
    // One instance: it caches the Play billing country for the whole run.
    single<BillingRegionProvider> { BillingRegionProviderImpl(androidContext(), get()) }
    viewModelOf(::BillingViewModel)
}
