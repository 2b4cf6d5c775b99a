/*
 * Sets the renewal-explainer-dismissed flag to true inside a caller's preferences edit.
 */
package com.telmevik.lagomvpn.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal fun markPaymentRenewalExplainerDismissed(preferences: MutablePreferences) {
    preferences[OnboardingPrefsStore.KEY_PAYMENT_RENEWAL_EXPLAINER_DISMISSED] = true
}
