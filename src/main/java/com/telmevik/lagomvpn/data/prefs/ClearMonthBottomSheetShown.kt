/*
 * Resets the month bottom sheet flag in the caller's MutablePreferences to false, the opposite of
 * MarkMonthBottomSheetShown.
 */
package com.telmevik.lagomvpn.data.prefs

import androidx.datastore.preferences.core.MutablePreferences
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore.Companion.KEY_MONTH_BOTTOM_SHEET_SHOWN

private class ClearMonthBottomSheetShown {
    suspend operator fun invoke(preferences: MutablePreferences) {
        // Writes false instead of removing the key, so a read returns false rather than null.
        preferences[KEY_MONTH_BOTTOM_SHEET_SHOWN] = false
    }
}
