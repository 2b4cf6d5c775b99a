/*
 * Sets the billing-opened-by-user flag to true in the caller's MutablePreferences, and repeated
 * calls leave the same value.
 */
package com.telmevik.lagomvpn.data.prefs

import androidx.datastore.preferences.core.MutablePreferences
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore.Companion.KEY_BILLING_OPENED_BY_USER

private class MarkBillingOpenedByUser {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[KEY_BILLING_OPENED_BY_USER] = true
    }
}
