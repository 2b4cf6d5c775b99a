/*
 * Holds the region picked on the selection screen and stores it only on confirmation. The selected
 * and saved codes both start from RegionPreferencesStore. selectRegion changes only the in-memory
 * choice, while confirmSelection writes it to the store, reports it, marks it saved and then calls
 * back. The screen-appear event is logged once per view model instance.
 */
package com.telmevik.lagomvpn.regionselection

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import com.telmevik.lagomvpn.mvvm.BaseViewModel

import kotlinx.coroutines.launch

class RegionSelectionViewModel(
    private val regionPreferencesStore: RegionPreferencesStore,
    private val metricsUseCase: RegionSelectionMetricsUseCase,
    savedStateHandle: SavedStateHandle,
) : BaseViewModel<RegionSelectionState>(
        initialState = RegionSelectionState(
            selectedRegionCode = regionPreferencesStore.selectedRegionCode,
            savedRegionCode = regionPreferencesStore.selectedRegionCode,
        ),
    ) {

    /**
     * A missing or null argument counts as false, so the screen is then treated as opened from
     * settings.
     */
    private val fromOnboarding: Boolean = savedStateHandle.get<Boolean>("fromOnboarding") == true

    init {
        metricsUseCase.logScreenAppear()
    }

    fun onQueryChange(query: String) {
        updateState { it.copy(query = query) }
    }

    fun selectRegion(regionCode: String) {
        // Tapping the code that is already selected skips the state update.
        if (currentViewState.selectedRegionCode == regionCode) return
        updateState { it.copy(selectedRegionCode = regionCode) }
    }

    fun confirmSelection(onCompleted: () -> Unit) {
        val selected = currentViewState.selectedRegionCode ?: return
        metricsUseCase.logChooseRegionTap()
        if (!fromOnboarding) {
            metricsUseCase.logProfileRegionChangeTap()
        }
        viewModelScope.launch {
            regionPreferencesStore.setSelectedRegionCode(selected)
            metricsUseCase.reportCountryAndroid(selected)
            updateState { it.copy(savedRegionCode = selected) }
            // The callback runs inside the coroutine, so it fires only after the save and the
            // report have finished.
            onCompleted()
        }
    }
}
