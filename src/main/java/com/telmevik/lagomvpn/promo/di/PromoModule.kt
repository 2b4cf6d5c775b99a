/*
 * Registers the Koin bindings for the promo and raffle features. Both view models take an
 * entrypoint string supplied by the caller when they are requested, and their other arguments are
 * resolved from the graph. The promo service is created from the shared Retrofit instance. The
 * raffle service gets its own Retrofit with the raffle base URL, built on a copy of the shared
 * OkHttp client.
 */
package com.telmevik.lagomvpn.promo.di

import com.telmevik.lagomvpn.models.Environment
import com.telmevik.lagomvpn.network.retrofit
import com.telmevik.lagomvpn.promo.RaffleFinishedViewModel
import com.telmevik.lagomvpn.promo.RaffleViewModel
import com.telmevik.lagomvpn.promo.data.PromoRepository
import com.telmevik.lagomvpn.promo.data.PromoRepositoryImpl
import com.telmevik.lagomvpn.promo.data.PromoService
import com.telmevik.lagomvpn.promo.data.RaffleRepository
import com.telmevik.lagomvpn.promo.data.RaffleRepositoryImpl
import com.telmevik.lagomvpn.promo.data.RaffleService
import com.telmevik.lagomvpn.promo.usecases.RaffleMetricsUseCase
import com.telmevik.lagomvpn.promo.usecases.RaffleMetricsUseCaseImpl
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.bind
import org.koin.dsl.module
import retrofit2.Retrofit

val promoModule = module {
    // Callers must pass the entrypoint with parametersOf. Without it, resolving this view model
    // fails.
    viewModel { (entrypoint: String) ->
        RaffleViewModel(
            entrypoint,
            get(),
            get(),
            get(),
            get()
        )
    }
    viewModel { (entrypoint: String) ->
        RaffleFinishedViewModel(
            entrypoint,
            get(),
            get()
        )
    }

    single { providePromoService(retrofit = get()) }
    // bind lets consumers ask for the PromoRepository interface and get this single shared
    // instance.
    single { PromoRepositoryImpl(get()) } bind PromoRepository::class
    single { provideRaffleService(environment = get(), okHttpClient = get(), json = get()) }
    single { RaffleRepositoryImpl(get(), get()) } bind RaffleRepository::class
    single { RaffleMetricsUseCaseImpl(get()) } bind RaffleMetricsUseCase::class

}

private fun providePromoService(retrofit: Retrofit): PromoService =
    retrofit.create(PromoService::class.java)

private fun provideRaffleService(environment: Environment, okHttpClient: OkHttpClient, json: Json): RaffleService {
    // newBuilder derives a new client, so the shared client keeps its interceptors for every other
    // service.
    val retrofit = retrofit(
        okHttpClient.withoutDynamicBaseUrlInterceptor(),
        environment.raffleBaseUrl,
        json
    )
    return retrofit.create(RaffleService::class.java)
}

// The raffle service has its own base URL, so the interceptor that rewrites it must not apply.
private fun OkHttpClient.withoutDynamicBaseUrlInterceptor(): OkHttpClient =
    newBuilder().apply {
        // Matching is on the simple class name, so an interceptor with any other name stays in
        // place.
        interceptors().removeAll { it::class.java.simpleName == "DynamicBaseUrlInterceptor" }
    }.build()
