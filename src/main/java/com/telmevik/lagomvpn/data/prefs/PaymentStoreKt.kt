/*
 * Supplies a Context extension holding a single Preferences DataStore named payment_store, which
 * copies the paid flag and last invoice ID from the older lagom_app.prefs SharedPreferences file
 * the first time it is used.
 */
@file:JvmName("PaymentStoreKt")

package com.telmevik.lagomvpn.data.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * DataStore runs the migration before serving its first data, so the blocking first() read in
 * PaymentStore already sees the copied values under the same key names.
 */
internal val Context.paymentDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "payment_store",
    produceMigrations = { context ->
        listOf(
            SharedPreferencesMigration(
                context = context,
                sharedPreferencesName = "lagom_app.prefs",
                keysToMigrate = setOf(
                    "KEY_HAS_PAID",
                    "KEY_LAST_INVOICE_ID"
                )
            )
        )
    }
)
