package com.telmevik.lagomvpn.data.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences

/**
 * DataStore-backed storage for lightweight onboarding preferences (rating dialog, opens counter).
 */

private val Context.onboardingPrefsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "onboarding_prefs",
    produceMigrations = { context ->
        listOf(SharedPreferencesMigration(
            context,
            "lagom_app.prefs",
            // Only these keys are migrated from SharedPreferences.
            setOf(
                "KEY_OPENS",
                "KEY_RATING_SHOWN",
                "KEY_RATE_US_PENDING_FROM_OPEN_COUNT",
                "KEY_SUCCESSFUL_VPN_CONNECTIONS_COUNT",
                "KEY_LAST_BILLING_SHOWN",
                "POST_LOGIN_MONTH_BOTTOM_SHEET_SHOWN",
                "KEY_BILLING_OPENED_BY_USER",
                "KEY_LAST_ONE_DAY_OFFER_SHOWN",
                "KEY_LAST_LIMITED_NEW_TARIFFS_OFFER_SHOWN",
                "KEY_WAS_PRO_ON_LAST_SYNC",
                "KEY_PAYMENT_RENEWAL_EXPLAINER_DISMISSED",
            ),
        ))
    },
)
