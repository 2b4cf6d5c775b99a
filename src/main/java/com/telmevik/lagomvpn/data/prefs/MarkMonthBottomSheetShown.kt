/*
 * Sets the month bottom sheet flag to true, the counterpart of ClearMonthBottomSheetShown, which
 * writes false to the same key.
 */
package com.telmevik.lagomvpn.data.prefs

import androidx.datastore.preferences.core.MutablePreferences
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore.Companion.KEY_MONTH_BOTTOM_SHEET_SHOWN

private class MarkMonthBottomSheetShown {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[KEY_MONTH_BOTTOM_SHEET_SHOWN] = true
    }
}
