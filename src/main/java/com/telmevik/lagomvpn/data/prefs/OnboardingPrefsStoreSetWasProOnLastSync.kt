/*
 * Writes the Pro-status snapshot from the latest sync into a caller-supplied preferences edit.
 */
package com.telmevik.lagomvpn.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal fun setWasProOnLastSync(preferences: MutablePreferences, isPro: Boolean) {
    preferences[OnboardingPrefsStore.KEY_WAS_PRO_ON_LAST_SYNC] = isPro
}
