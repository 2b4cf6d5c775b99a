@file:JvmName("UserPreferencesStoreKt")

package com.telmevik.lagomvpn.data.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Preferences DataStore for user settings.
 *
 * Uses `produceMigrations` to move the listed keys from the legacy SharedPreferences
 * file into DataStore on first access.
 */
internal val Context.userPrefsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "user_preferences",
    produceMigrations = { context ->
        listOf(
            SharedPreferencesMigration(
                context = context,
                sharedPreferencesName = "lagom_app.prefs",
                keysToMigrate = setOf(
                    "KEY_LAST_SELECTED_SERVER",
                    "KEY_AUTO_CONNECT",
                    "KEY_FIRST_LAUNCH",
                    "KEY_SKIPPED_LOGIN",
                    "KEY_WAS_EVER_AUTHORIZED",
                ),
            ),
        )
    },
)
