/*
 * Stores a caller-supplied opens count under KEY_OPENS as given, so the caller must compute the
 * incremented number, e.g. read 4 and pass 5.
 */
package com.telmevik.lagomvpn.data.prefs

import androidx.datastore.preferences.core.MutablePreferences
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore.Companion.KEY_OPENS

private class IncrementOpensCount(
    private val newCount: Int,
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[KEY_OPENS] = newCount
    }
}
