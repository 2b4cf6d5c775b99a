/*
 * Models the one dialog or sheet the main screen shows, with Hidden meaning none. Data-class
 * variants carry the arguments their sheet needs, such as a placement id or cohort type.
 */
package com.telmevik.lagomvpn.main

sealed class DialogState {

    data object Hidden : DialogState()

    // Rating
    data object RatingSheet : DialogState()

    // Feedback
    data object FeedbackDialog : DialogState()

    // Trial
    data class TrialPeriodInfo(val expiresOnUtc: String? = null) : DialogState()
    /**
     * placementId has no default, so every instance must name one; the limited offer on close is
     * off unless asked for.
     */
    data class TrialExpiredBilling(
        val cohortType: String = "unknown",
        val placementId: String,
        val allowLimitedOfferOnClose: Boolean = false,
    ) : DialogState()

    // Data usage
    data object OutOfDataSheet : DialogState()
    data class MonthTrafficSheet(val cohortType: String? = null) : DialogState()

    // Pro
    data object ProAccessSheet : DialogState()
    /**
     * Unlike TrialExpiredBilling, this variant allows the limited offer on close by default.
     */
    data class BillingSheet(
        val placementId: String,
        val allowLimitedOfferOnClose: Boolean = true,
        val appearType: String = "basic",
    ) : DialogState()
    data object DayTrialActivated : DialogState()

    // Servers
    data object ServersSheet : DialogState()
}
