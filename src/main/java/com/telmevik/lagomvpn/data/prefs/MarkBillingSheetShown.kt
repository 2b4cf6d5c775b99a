/*
 * Records a billing sheet showing by storing the supplied timestamp and the opens count at that
 * moment together in the caller's MutablePreferences.
 */
package com.telmevik.lagomvpn.data.prefs

import androidx.datastore.preferences.core.MutablePreferences
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore.Companion.KEY_LAST_BILLING_SHOWN
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore.Companion.KEY_LAST_BILLING_SHOWN_OPENS

private class MarkBillingSheetShown(
    private val now: Long,
    private val opens: Int,
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        // Writing both keys into one MutablePreferences lets a single DataStore edit commit them
        // as a pair.
        preferences[KEY_LAST_BILLING_SHOWN] = now
        preferences[KEY_LAST_BILLING_SHOWN_OPENS] = opens
    }
}
