/*
 * Sets the onboarding paywall shown flag to true in the caller's MutablePreferences, under a key
 * defined in the OnboardingPrefsStore companion.
 */
package com.telmevik.lagomvpn.data.prefs

import androidx.datastore.preferences.core.MutablePreferences
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore.Companion.KEY_ONBOARDING_PAYWALL_SHOWN

/**
 * Отмечает, что экран с тарифами онбординга показан.
 */
internal class MarkOnboardingPaywallShown {
    suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[KEY_ONBOARDING_PAYWALL_SHOWN] = true
    }
}
