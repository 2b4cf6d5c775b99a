package com.telmevik.lagomvpn.data

/**
 * Per-session (per-app-open) state flags.
 */
class SessionState {
    // Resets on each app open
    @Volatile
    var appOpenCounted = false
        /**
         * Only the mark methods set a flag to true and only reset clears it, so within a session
         * each flag moves one way.
         */
        private set

    // Resets on each app open
    @Volatile
    var vpnConnectionCounted = false
        private set

    // Resets on each app open - for session-based rating triggers
    @Volatile
    var ratingPromptShown = false
        private set

    /**
     * Also cleared by reset on each app open.
     */
    @Volatile
    var ratingCheckProcessed = false
        private set

    // Resets on each app open, tracks if month subscription bottom sheet was shown this session
    @Volatile
    var monthBottomSheetShown = false
        private set

    // Resets on each app open, tracks if the billing sheet was shown automatically this session
    @Volatile
    var billingSheetAutoShownThisSession = false
        private set

    /**
     * Resets all session-based flags.
     */
    fun reset() {
        // Any new flag must be cleared here too, or it carries over across app opens.
        appOpenCounted = false
        vpnConnectionCounted = false
        ratingPromptShown = false
        ratingCheckProcessed = false
        monthBottomSheetShown = false
        billingSheetAutoShownThisSession = false
    }

    fun markAppOpenCounted() {
        appOpenCounted = true
    }

    fun markVpnConnectionCounted() {
        vpnConnectionCounted = true
    }

    fun markRatingPromptShown() {
        ratingPromptShown = true
    }

    fun markRatingCheckProcessed() {
        ratingCheckProcessed = true
    }

    fun markMonthBottomSheetShown() {
        monthBottomSheetShown = true
    }

    fun markBillingSheetAutoShown() {
        billingSheetAutoShownThisSession = true
    }
}
