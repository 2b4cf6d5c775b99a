/*
 * Decides whether the billing sheet opens automatically, combining a per-session flag with stored
 * open counts and timestamps. The experiment cohort picks the rule: one or two app opens since the
 * last show, or else 24 hours. Call shouldAutoShow, then markAutoShown, so later checks in the
 * session return false.
 */
package com.telmevik.lagomvpn.main.domain.usecases

import com.telmevik.lagomvpn.data.SessionState
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore
import com.telmevik.lagomvpn.varioqub.ExperimentManager

class PaywallAutoShowUseCase(
    private val onboardingPrefsStore: OnboardingPrefsStore,
    private val sessionState: SessionState
) {

    fun shouldAutoShow(): Boolean {
        if (sessionState.billingSheetAutoShownThisSession) return false
        if (!hasPassedIntroSheets()) return false
        // Branch order matters: if both cohort flags are on, the every-session rule wins, matching
        // appearType.
        return when {
            ExperimentManager.isPaywallTriggerEverySession() -> {
                hasReachedSessionGap(sessions = 1)
            }

            ExperimentManager.isPaywallTriggerEveryTwoSessions() -> {
                hasReachedSessionGap(sessions = 2)
            }

            else -> hasDayPassedSinceLastShow()
        }
    }

    suspend fun markAutoShown() {
        sessionState.markBillingSheetAutoShown()
        onboardingPrefsStore.markBillingSheetShown()
    }

    fun appearType(): String {
        return when {
            ExperimentManager.isPaywallTriggerEverySession() -> "every_session"
            ExperimentManager.isPaywallTriggerEveryTwoSessions() -> "every_2_sessions"
            else -> "24h"
        }
    }

    private fun hasDayPassedSinceLastShow(): Boolean {
        val lastShown = onboardingPrefsStore.lastBillingSheetShownTime ?: return true
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, and a sheet never shown counts as due.
        return System.currentTimeMillis() - lastShown >= 24 * 60 * 60 * 1000L
    }

    private fun hasReachedSessionGap(sessions: Int): Boolean {
        val lastShownOpens = onboardingPrefsStore.lastBillingSheetShownOpensCount ?: return true
        // Example: opens 7 with the last show at 6 gives 1, which is enough for a gap of 1 but not
        // 2.
        val opensSinceLastShow = onboardingPrefsStore.opensCount - lastShownOpens
        return opensSinceLastShow >= sessions
    }

    private fun hasPassedIntroSheets(): Boolean {
        if (!onboardingPrefsStore.monthBottomSheetPersisted) return false
        if (!onboardingPrefsStore.wasRatingShown) return false
        // With no baseline the intro gate passes; with baseline 5, opens 7 gives 2 and passes,
        // opens 6 does not.
        val baselineOpens = onboardingPrefsStore.paywallTriggerBaselineOpens ?: return true
        val sessionsAfterIntro = onboardingPrefsStore.opensCount - baselineOpens
        return sessionsAfterIntro >= 2
    }
}
