/*
 * Keeps the selected region code in a Preferences DataStore and mirrors it in a volatile field and
 * two StateFlows. The constructor blocks on an IO thread to read the stored value once, so every
 * reader sees it from the start. Writes go to disk first, then update the field and both flows.
 */
package com.telmevik.lagomvpn.data.prefs

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class RegionPreferencesStore(context: Context) {

    private val dataStore = context.regionPrefsDataStore

    // Loaded synchronously at construction time so the StateFlows start with the
    // persisted value instead of an empty placeholder.
    @Volatile private var _selectedRegionCode: String? = runBlocking(Dispatchers.IO) {
        dataStore.data.first()[KEY_SELECTED_REGION_CODE]
    }
    /**
     * Null when no code is stored; otherwise true only for RU in any letter case, e.g. "ru" gives
     * true and "DE" gives false.
     */
    private val _isRuRegion = MutableStateFlow(_selectedRegionCode?.equals("RU", ignoreCase = true))
    private val _selectedRegionCodeFlow = MutableStateFlow(_selectedRegionCode)

    val isRuRegion: StateFlow<Boolean?> = _isRuRegion.asStateFlow()

    /**
     * Наблюдаемый код выбранного региона. Emits current value immediately on subscription.
     */
    val selectedRegionCodeFlow: StateFlow<String?> = _selectedRegionCodeFlow.asStateFlow()

    val selectedRegionCode: String? get() = _selectedRegionCode

    suspend fun setSelectedRegionCode(regionCode: String?) {
        dataStore.edit { prefs ->
            if (regionCode != null) prefs[KEY_SELECTED_REGION_CODE] = regionCode
            else prefs.remove(KEY_SELECTED_REGION_CODE)
        }
        // The in-memory copies change only after the edit returns, so a write that throws leaves
        // them at the old value.
        _selectedRegionCode = regionCode
        _selectedRegionCodeFlow.value = regionCode
        _isRuRegion.value = regionCode?.equals("RU", ignoreCase = true)
    }

    companion object {
        @Suppress("unused")
        private const val REGION_RU = "RU"
        private val KEY_SELECTED_REGION_CODE = stringPreferencesKey("KEY_SELECTED_REGION_CODE")
    }
}
