/*
 * Sets the billing-opened-by-user flag to false within a preferences edit.
 */
package com.telmevik.lagomvpn.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal fun resetBillingOpenedFlag(preferences: MutablePreferences) {
    preferences[OnboardingPrefsStore.KEY_BILLING_OPENED_BY_USER] = false
}
