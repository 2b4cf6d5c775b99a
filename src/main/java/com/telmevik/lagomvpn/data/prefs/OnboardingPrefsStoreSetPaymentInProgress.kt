/*
 * Writes the payment-in-progress type by enum name, the form the store's loader parses.
 */
package com.telmevik.lagomvpn.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal fun setPaymentInProgress(preferences: MutablePreferences, type: PaymentInProgressType) {
    preferences[OnboardingPrefsStore.KEY_PAYMENT_IN_PROGRESS] = type.name
}
