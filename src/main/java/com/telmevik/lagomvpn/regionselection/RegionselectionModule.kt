/*
 * Koin wiring that provides one shared metrics use case through its interface and builds the view
 * model by constructor injection.
 */
package com.telmevik.lagomvpn.regionselection

import org.koin.core.module.dsl.singleOf
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.bind
import org.koin.dsl.module

val regionselectionModule = module {
    singleOf(::RegionSelectionMetricsUseCaseImpl) bind RegionSelectionMetricsUseCase::class
    viewModelOf(::RegionSelectionViewModel)
}
