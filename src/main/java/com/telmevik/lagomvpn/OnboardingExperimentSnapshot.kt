/*
 * Holds a one-time reading of three cohort flags that together decide which screen the activity
 * opens first.
 */
package com.telmevik.lagomvpn

import com.telmevik.lagomvpn.varioqub.ExperimentManager

/**
 * The cohort flags that pick the start destination, read once from [ExperimentManager] so they
 * stay fixed for the activity while experiments may still update.
 */
internal data class OnboardingExperimentSnapshot(
    val isOnboardingAfterAuthCohort: Boolean,
    val isLoginCohort: Boolean,
    val isMandatoryLoginCohort: Boolean,
) {
    companion object {
        /**
         * Each call reads ExperimentManager afresh, so the caller must keep the returned snapshot
         * for as long as the flags need to stay fixed.
         */
        fun capture() = OnboardingExperimentSnapshot(
            isOnboardingAfterAuthCohort = ExperimentManager.isOnboardingAfterAuthCohort(),
            isLoginCohort = ExperimentManager.isLoginCohort(),
            isMandatoryLoginCohort = ExperimentManager.isMandatoryLoginCohort(),
        )
    }
}
