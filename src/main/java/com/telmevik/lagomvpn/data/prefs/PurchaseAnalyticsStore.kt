package com.telmevik.lagomvpn.data.prefs

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey

/**
 * Persists transaction IDs that have already been reported to analytics.
 */
class PurchaseAnalyticsStore(context: Context) {

    private val dataStore = context.purchaseAnalyticsDataStore

    /**
     * Adds [transactionId] to the persisted reported-set.
     * Returns `true` if this was the first time it was reported, `false` if already present.
     */
    suspend fun markReported(transactionId: String): Boolean {
        var firstTime = false
        // edit runs its transform as one serialized read-modify-write, so concurrent calls with
        // the same ID see exactly one true.
        dataStore.edit { preferences ->
            val current = preferences[KEY_REPORTED_TRANSACTION_IDS] ?: emptySet()
            // A repeated ID returns false and leaves the stored set untouched.
            firstTime = transactionId !in current
            if (firstTime) {
                preferences[KEY_REPORTED_TRANSACTION_IDS] = current + transactionId
            }
        }
        return firstTime
    }

    private companion object {
        val KEY_REPORTED_TRANSACTION_IDS = stringSetPreferencesKey("KEY_REPORTED_TRANSACTION_IDS")
    }
}
