/*
 * A Koin module that binds ExperimentFetcher to ExperimentFetcherImpl, with Koin resolving the
 * constructor arguments through singleOf.
 */
package com.telmevik.lagomvpn.varioqub.di

import com.telmevik.lagomvpn.varioqub.ExperimentFetcher
import com.telmevik.lagomvpn.varioqub.ExperimentFetcherImpl
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.bind
import org.koin.dsl.module

val varioqubModule = module {
    // One fetcher, so concurrent fetch requests share one SDK fetch and one isReady flag.
    singleOf(::ExperimentFetcherImpl) bind ExperimentFetcher::class
}
