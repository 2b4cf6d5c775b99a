/*
 * Koin definition that assembles a PromoPresenterFactory from the promo repository, remote config
 * feature and promo banner preference store.
 */
package com.telmevik.lagomvpn.di

import com.telmevik.lagomvpn.data.prefs.PromoBannerPrefsStore
import com.telmevik.lagomvpn.main.PromoPresenterFactory
import com.telmevik.lagomvpn.promo.data.PromoRepository
import com.telmevik.lagomvpn.remote_config.feature.RemoteConfigFeature
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Dependencies are passed in constructor order, and a missing binding for any of them fails this
 * resolution.
 */
val PromoPresenterDefinition: Scope.(ParametersHolder) -> Any = {
    PromoPresenterFactory(
        get<PromoRepository>(),
        get<RemoteConfigFeature>(),
        get<PromoBannerPrefsStore>()
    )
}
