/*
 * Builds DialogPresenter instances by pairing its fixed dependencies with a caller's scope, event
 * sink and state reader. Presenters from one factory share the same session state and onboarding
 * prefs, so the month sheet shown by one counts as shown for the others. A null purchase
 * eligibility gate makes billing sheets show without a check.
 */
package com.telmevik.lagomvpn.main

import com.telmevik.lagomvpn.analytics.domain.usecases.MainMetricsUseCase
import com.telmevik.lagomvpn.billing.PurchaseEligibilityGate
import com.telmevik.lagomvpn.data.SessionState
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore
import com.telmevik.lagomvpn.extensions.resource_provider.ResourceProvider
import com.telmevik.lagomvpn.main.domain.usecases.DialogManagerUseCase
import kotlinx.coroutines.CoroutineScope

class DialogPresenterFactory(
    private val dialogManagerUseCase: DialogManagerUseCase,
    private val mainMetricsUseCase: MainMetricsUseCase,
    private val sessionState: SessionState,
    private val onboardingPrefsStore: OnboardingPrefsStore,
    private val resourceProvider: ResourceProvider,
    private val purchaseEligibilityGate: PurchaseEligibilityGate?
) {
    /**
     * Each call returns a new presenter with its own pending month-sheet job; its coroutines run
     * in the given scope, and currentState is re-read after a 500 ms delay, so it should return
     * the latest state.
     */
    fun create(
        scope: CoroutineScope,
        emitEvent: suspend (MainEvent) -> Unit,
        currentState: () -> MainState
    ): DialogPresenter {
        return DialogPresenter(
            scope = scope,
            dialogManagerUseCase = dialogManagerUseCase,
            mainMetricsUseCase = mainMetricsUseCase,
            sessionState = sessionState,
            onboardingPrefsStore = onboardingPrefsStore,
            resourceProvider = resourceProvider,
            purchaseEligibilityGate = purchaseEligibilityGate,
            emitEvent = emitEvent,
            currentState = currentState
        )
    }
}
