/*
 * Marks the raffle intro as shown within a caller-supplied preferences edit.
 */
package com.telmevik.lagomvpn.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal fun markRaffleIntroShown(preferences: MutablePreferences) {
    preferences[OnboardingPrefsStore.KEY_RAFFLE_INTRO_SHOWN] = true
}
