/*
 * Builds a SubscriptionAlertsPresenter by joining injected onboarding preferences, dialog
 * management, the pro-access event bus and main metrics with collaborators the caller provides.
 * The factory holds no mutable state, so each create call returns a new presenter that shares
 * those four injected objects.
 */
package com.telmevik.lagomvpn.main

import com.telmevik.lagomvpn.analytics.domain.usecases.MainMetricsUseCase
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore
import com.telmevik.lagomvpn.main.domain.usecases.DialogManagerUseCase
import features.eventbus.ProAccessEventBus
import kotlinx.coroutines.CoroutineScope

class SubscriptionAlertsPresenterFactory(
    private val onboardingPrefsStore: OnboardingPrefsStore,
    private val dialogManagerUseCase: DialogManagerUseCase,
    private val proAccessEventBus: ProAccessEventBus,
    private val mainMetricsUseCase: MainMetricsUseCase,
) {
    /**
     * The dialogPresenter, scope and state lambdas belong to the caller. currentState and
     * updateState are lambdas, so the presenter reads and replaces whatever MainState the caller
     * holds at the moment it calls them.
     */
    fun create(
        scope: CoroutineScope,
        dialogPresenter: DialogPresenter,
        currentState: () -> MainState,
        updateState: ((MainState) -> MainState) -> Unit,
    ): SubscriptionAlertsPresenter =
        SubscriptionAlertsPresenter(
            scope = scope,
            onboardingPrefsStore = onboardingPrefsStore,
            dialogManagerUseCase = dialogManagerUseCase,
            proAccessEventBus = proAccessEventBus,
            mainMetricsUseCase = mainMetricsUseCase,
            dialogPresenter = dialogPresenter,
            currentState = currentState,
            updateState = updateState,
        )
}
