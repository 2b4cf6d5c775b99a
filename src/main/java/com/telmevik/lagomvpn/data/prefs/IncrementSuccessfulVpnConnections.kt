/*
 * Writes the successful VPN connections count passed in at construction into the caller's
 * MutablePreferences, replacing any earlier value rather than adding to it.
 */
package com.telmevik.lagomvpn.data.prefs

import androidx.datastore.preferences.core.MutablePreferences
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore.Companion.KEY_SUCCESSFUL_VPN_CONNECTIONS

private class IncrementSuccessfulVpnConnections(
    private val newCount: Int,
) {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[KEY_SUCCESSFUL_VPN_CONNECTIONS] = newCount
    }
}
