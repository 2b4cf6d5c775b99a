/*
 * Clears the pending rate-us schedule by writing the sentinel -1 into the caller's
 * MutablePreferences under the OnboardingPrefsStore pending key.
 */
package com.telmevik.lagomvpn.data.prefs

import androidx.datastore.preferences.core.MutablePreferences
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore.Companion.KEY_RATE_US_PENDING

internal class ClearRateUsSchedule {
    suspend operator fun invoke(preferences: MutablePreferences) {
        // -1 — показ не запланирован
        preferences[KEY_RATE_US_PENDING] = -1
    }
}
