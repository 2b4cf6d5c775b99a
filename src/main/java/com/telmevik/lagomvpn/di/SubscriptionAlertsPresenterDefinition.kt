/*
 * Koin definition that builds a SubscriptionAlertsPresenterFactory from onboarding preferences,
 * the dialog manager use case, the pro access event bus and main metrics.
 */
package com.telmevik.lagomvpn.di

import com.telmevik.lagomvpn.analytics.domain.usecases.MainMetricsUseCase
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore
import com.telmevik.lagomvpn.main.SubscriptionAlertsPresenterFactory
import com.telmevik.lagomvpn.main.domain.usecases.DialogManagerUseCase
import features.eventbus.ProAccessEventBus
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The event bus instance the factory gets is whatever Koin binds for ProAccessEventBus in this
 * scope, passed in constructor order.
 */
val SubscriptionAlertsPresenterDefinition: Scope.(ParametersHolder) -> Any = {
    SubscriptionAlertsPresenterFactory(
        get<OnboardingPrefsStore>(),
        get<DialogManagerUseCase>(),
        get<ProAccessEventBus>(),
        get<MainMetricsUseCase>()
    )
}
