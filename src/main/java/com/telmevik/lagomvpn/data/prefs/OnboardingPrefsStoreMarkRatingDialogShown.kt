/*
 * Marks the rating dialog as shown within a caller-supplied preferences edit.
 */
package com.telmevik.lagomvpn.data.prefs

import androidx.datastore.preferences.core.MutablePreferences

internal fun markRatingDialogShown(preferences: MutablePreferences) {
    preferences[OnboardingPrefsStore.KEY_RATING_SHOWN] = true
}
