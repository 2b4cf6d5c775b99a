package com.telmevik.lagomvpn.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Both keys change in the same edit, recording the timestamp and resetting the flag together.
 */
internal fun markOneDayOfferShown(preferences: MutablePreferences, now: Long) {
    preferences[OnboardingPrefsStore.KEY_LAST_ONE_DAY_OFFER_SHOWN] = now
    // Reset the billing-opened-by-user flag when the one-day offer is shown
    preferences[OnboardingPrefsStore.KEY_BILLING_OPENED_BY_USER] = false
}
