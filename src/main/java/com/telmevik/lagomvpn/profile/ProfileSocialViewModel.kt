/*
 * Turns the stored region selection into the state of the profile's social links. The region code
 * and RU flag are combined, and each change cancels any load still running. In the RU region the
 * state is built without loading. Otherwise links are fetched on the IO dispatcher.
 */
package com.telmevik.lagomvpn.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import com.telmevik.lagomvpn.profile.domain.GetProfileSocialLinksUseCase
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

class ProfileSocialViewModel(
    regionPreferencesStore: RegionPreferencesStore,
    private val getSocialLinks: GetProfileSocialLinksUseCase
) : ViewModel() {

    /**
     * A null RU flag counts as false. Codes are uppercased with the root locale, so "se" followed
     * by "SE" yields the same pair and distinctUntilChanged drops the second one instead of
     * reloading.
     */
    private val regionFlow = combine(
        regionPreferencesStore.selectedRegionCodeFlow,
        regionPreferencesStore.isRuRegion
    ) { regionCode: String?, isRu: Boolean? ->
        Pair(regionCode?.uppercase(Locale.ROOT), isRu == true)
    }.distinctUntilChanged()

    /**
     * Collectors see the default ProfileSocialState() until the first load finishes, and
     * collection of the region flow stops 5000 ms after the last subscriber leaves.
     */
    val state: StateFlow<ProfileSocialState> = regionFlow
        .transformLatest { (regionCode, isRu) ->
            // The RU region gets an empty link list without loading anything
            if (isRu) {
                emitAll(flowOf(ProfileSocialState(true, emptyList())))
            } else {
                emitAll(
                    flow {
                        // This call runs on the IO dispatcher because of flowOn below.
                        val links = getSocialLinks(regionCode)
                        emit(ProfileSocialState(false, links))
                    }.flowOn(Dispatchers.IO)
                )
            }
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = ProfileSocialState()
        )
}
