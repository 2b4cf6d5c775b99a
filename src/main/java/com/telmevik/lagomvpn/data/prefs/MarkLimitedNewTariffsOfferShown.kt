/*
 * Stores the Long passed as now under the limited new tariffs offer key to mark when that offer
 * was last shown, overwriting any earlier value.
 */
package com.telmevik.lagomvpn.data.prefs

import androidx.datastore.preferences.core.MutablePreferences
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore.Companion.KEY_LAST_LIMITED_NEW_TARIFFS_OFFER_SHOWN

private class MarkLimitedNewTariffsOfferShown(
    private val now: Long,
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[KEY_LAST_LIMITED_NEW_TARIFFS_OFFER_SHOWN] = now
    }
}
