/*
 * Holds the long-lived dependencies that a RegionPresenter needs and builds a presenter from them
 * together with the caller's coroutine scope and state-update callback. Each create call returns a
 * new presenter that has not been started.
 */
package com.telmevik.lagomvpn.main

import com.fenvimex.lagomvpn.billing.region.BillingRegionProvider
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import com.telmevik.lagomvpn.data.prefs.SupportContactStore
import com.telmevik.lagomvpn.main.domain.usecases.GetSocialLinksUseCase
import kotlinx.coroutines.CoroutineScope

class RegionPresenterFactory(
    private val regionPreferencesStore: RegionPreferencesStore,
    private val billingRegionProvider: BillingRegionProvider,
    private val getSocialLinksUseCase: GetSocialLinksUseCase,
    private val supportContactStore: SupportContactStore,
) {
    /**
     * The caller must still call start(), because the scope only bounds the lifetime of the
     * collectors that start() launches.
     */
    fun create(
        scope: CoroutineScope,
        updateState: ((MainState) -> MainState) -> Unit,
    ): RegionPresenter =
        RegionPresenter(
            scope = scope,
            regionPreferencesStore = regionPreferencesStore,
            billingRegionProvider = billingRegionProvider,
            getSocialLinksUseCase = getSocialLinksUseCase,
            supportContactStore = supportContactStore,
            updateState = updateState,
        )
}
