/*
 * Decides when to show the rating sheet and what follows a rating. Successful VPN connections,
 * counted at most once per session, schedule the prompt when the cohort's required count is
 * reached. The prompt then appears on a later app open until shown, and submitting a rating marks
 * it shown so it never returns.
 */
package com.telmevik.lagomvpn.main.domain.usecases

import com.telmevik.lagomvpn.data.SessionState
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore
import com.telmevik.lagomvpn.varioqub.ExperimentManager

class RatingBottomSheetUseCase(
    private val onboardingPrefsStore: OnboardingPrefsStore,
    private val sessionState: SessionState
) {

    fun isRatingCheckProcessedInSession(): Boolean =
        sessionState.ratingCheckProcessed

    fun markRatingCheckProcessedInSession() {
        sessionState.markRatingCheckProcessed()
    }

    fun markRatingPromptShownInSession() {
        sessionState.markRatingPromptShown()
    }

    fun shouldShowRatingBottomSheet(): Boolean {
        if (onboardingPrefsStore.wasRatingShown) return false
        if (sessionState.ratingPromptShown) return false

        val requiredOpens = onboardingPrefsStore.rateUsPendingFromOpenCount ?: return false
        // Strictly greater: if scheduled at opens 4, the sheet can show from opens 5 on.
        return onboardingPrefsStore.opensCount > requiredOpens
    }

    suspend fun onSuccessfulVpnConnection() {
        if (onboardingPrefsStore.wasRatingShown) return
        if (sessionState.vpnConnectionCounted) return
        sessionState.markVpnConnectionCounted()

        val count = onboardingPrefsStore.incrementSuccessfulVpnConnections()
        val requiredConnects = if (ExperimentManager.isRateUsAfterThirdConnectCohort()) 3 else 1
        // Only an exact match schedules: in the three-connect cohort, counts 1 and 2 return early,
        // 3 schedules, and 4 onward do nothing.
        if (count != requiredConnects) return

        val currentOpens = onboardingPrefsStore.opensCount
        onboardingPrefsStore.scheduleRateUsForNextSession(currentOpensCount = currentOpens)
    }

    suspend fun markRatingShown() {
        onboardingPrefsStore.markRatingDialogShown()
        onboardingPrefsStore.clearRateUsSchedule()
    }

    suspend fun handleRatingSubmission(rating: Int): RatingAction {
        markRatingShown()
        // Threshold 4: ratings 1 to 3 lead to feedback, and 4 and above lead to the store review.
        return if (rating < RATING_POSITIVE_THRESHOLD) {
            RatingAction.ShowFeedback
        } else {
            RatingAction.ShowGooglePlayReview
        }
    }

    companion object {
        private const val RATING_POSITIVE_THRESHOLD = 4
    }
}
