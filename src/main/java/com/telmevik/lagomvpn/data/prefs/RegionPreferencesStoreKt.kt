/*
 * Gives every Context one shared Preferences DataStore backed by the file region_preferences;
 * RegionPreferencesStore reads and writes the region code through it.
 */
@file:JvmName("RegionPreferencesStoreKt")

package com.telmevik.lagomvpn.data.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.regionPrefsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "region_preferences",
)
