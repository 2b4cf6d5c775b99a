/*
 * Sets the payment renewal explainer dismissed flag back to false in the caller's
 * MutablePreferences, using a key from the OnboardingPrefsStore companion.
 */
package com.telmevik.lagomvpn.data.prefs

import androidx.datastore.preferences.core.MutablePreferences
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore.Companion.KEY_PAYMENT_RENEWAL_EXPLAINER_DISMISSED

private class ClearPaymentRenewalExplainerDismissed {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[KEY_PAYMENT_RENEWAL_EXPLAINER_DISMISSED] = false
    }
}
