/*
 * Koin definition for a RegionPresenterFactory that combines region preferences, the billing
 * region provider, the social links use case and the support contact store.
 */
package com.telmevik.lagomvpn.di

import com.fenvimex.lagomvpn.billing.region.BillingRegionProvider
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import com.telmevik.lagomvpn.data.prefs.SupportContactStore
import com.telmevik.lagomvpn.main.RegionPresenterFactory
import com.telmevik.lagomvpn.main.domain.usecases.GetSocialLinksUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Arguments follow the constructor's positional order, and each one needs its own binding in this
 * scope.
 */
val RegionPresenterDefinition: Scope.(ParametersHolder) -> Any = {
    RegionPresenterFactory(
        get<RegionPreferencesStore>(),
        get<BillingRegionProvider>(),
        get<GetSocialLinksUseCase>(),
        get<SupportContactStore>()
    )
}
