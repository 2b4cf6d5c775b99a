/*
 * Derives a region code and an RU flag from stored preferences and the billing region, and writes
 * them into MainState through the updateState callback, along with a list of social links that
 * depends on the region. start() launches two separate collections of the same combined region
 * flow in the given scope: one copies the code and flag into state, and the other loads links for
 * non-RU regions and saves any support email that comes back.
 */
package com.telmevik.lagomvpn.main

import com.fenvimex.lagomvpn.billing.region.BillingRegionProvider
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import com.telmevik.lagomvpn.data.prefs.SupportContactStore
import com.telmevik.lagomvpn.main.data.SocialLinkDomain
import com.telmevik.lagomvpn.main.data.SocialLinksResult
import com.telmevik.lagomvpn.main.domain.usecases.GetSocialLinksUseCase
import com.telmevik.lagomvpn.util.network.getOrDefault
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest

/**
 * The region pair is the uppercased code plus the flag. For example, stored code "se", store flag
 * null and billing flag false give ("SE", false), and repeated identical pairs are dropped before
 * either collector sees them.
 */
class RegionPresenter(
    private val scope: CoroutineScope,
    regionPreferencesStore: RegionPreferencesStore,
    billingRegionProvider: BillingRegionProvider,
    private val getSocialLinksUseCase: GetSocialLinksUseCase,
    private val supportContactStore: SupportContactStore,
    private val updateState: ((MainState) -> MainState) -> Unit,
) {
    // The stored region flag wins; the billing region is used only when none is stored.
    private val regionFlow =
        combine(
            regionPreferencesStore.selectedRegionCodeFlow,
            regionPreferencesStore.isRuRegion,
            billingRegionProvider.isRuRegion,
        ) { selectedRegionCode, isRuFromStore, isRuFromBilling ->
            selectedRegionCode?.uppercase() to ((isRuFromStore ?: isRuFromBilling) == true)
        }.distinctUntilChanged()

    /**
     * Nothing is collected until this runs, and each call launches two more collectors that last
     * as long as scope.
     */
    fun start() {
        regionFlow
            .onEach { (regionCode, isRuRegion) ->
                updateState { state -> state.copy(isRuRegion = isRuRegion, regionCode = regionCode) }
            }.launchIn(scope)
        // transformLatest cancels an unfinished link load when a new region pair arrives, so a
        // load for an earlier region stops emitting.
        regionFlow
            .transformLatest { (regionCode, isRuRegion) ->
                val links: Flow<List<SocialLinkDomain>> =
                    if (isRuRegion) {
                        // RU regions get an empty list and skip the use case call entirely.
                        flowOf(emptyList())
                    } else {
                        // The use case call and the store update run on Dispatchers.IO through
                        // flowOn, while updateState still runs downstream in the scope's context.
                        flow {
                            // A failed lookup falls back to no links and a null email, so the
                            // state list is cleared and the stored contact is left unchanged.
                            val resolved =
                                getSocialLinksUseCase(regionCode).getOrDefault(
                                    SocialLinksResult(emptyList(), null),
                                )
                            resolved.supportEmail?.let { supportContactStore.update(it) }
                            emit(resolved.socialLinks)
                        }.flowOn(Dispatchers.IO)
                    }
                emitAll(links)
            }.onEach { links ->
                updateState { state -> state.copy(socialLinks = links) }
            }.launchIn(scope)
    }
}
