/*
 * Stores the given opens count as the pending Rate Us marker; -1 means unscheduled.
 */
package com.telmevik.lagomvpn.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal fun scheduleRateUsForNextSession(preferences: MutablePreferences, currentOpensCount: Int) {
    preferences[OnboardingPrefsStore.KEY_RATE_US_PENDING] = currentOpensCount
}
