package com.telmevik.lagomvpn.support

import androidx.lifecycle.viewModelScope

import com.fenvimex.lagomvpn.billing.region.BillingRegionProvider
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import com.telmevik.lagomvpn.mvvm.BaseViewModel
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class SupportViewModel(
    vpnConfigRepository: VpnConfigRepository,
    billingRegionProvider: BillingRegionProvider,
    regionPreferencesStore: RegionPreferencesStore,
) : BaseViewModel<SupportState>(
    initialState = SupportState()
) {

    init {
        vpnConfigRepository.subscriptionInfoFlow
            .onEach {
                updateState { state ->
                    state.copy(
                        isPro = it?.tariff?.isPro ?: false,
                    )
                }
            }
            .launchIn(viewModelScope)

        // combine emits nothing until both region flows have emitted at least once.
        combine(
            regionPreferencesStore.isRuRegion,
            billingRegionProvider.isRuRegion,
        ) { prefIsRu, billingIsRu ->
            prefIsRu ?: billingIsRu
        }
            .onEach {
                updateState { state ->
                    state.copy(
                        isRuRegion = it == true,
                    )
                }
            }
            .launchIn(viewModelScope)
    }
}
