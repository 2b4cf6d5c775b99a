@file:JvmName("PurchaseAnalyticsStoreKt")

package com.telmevik.lagomvpn.data.prefs

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * DataStore file `purchase_analytics_store.preferences_pb` for tracking
 * which transaction IDs have already been reported to analytics.
 */
internal val Context.purchaseAnalyticsDataStore by preferencesDataStore(name = "purchase_analytics_store")
