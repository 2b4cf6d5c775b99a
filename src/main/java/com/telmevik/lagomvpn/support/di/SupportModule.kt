/*
 * Registers the support feature's Koin definitions, pulling in the chat SDK module and building
 * the email draft use case and support view model from dependencies resolved out of the Koin
 * graph.
 */
package com.telmevik.lagomvpn.support.di

import android.content.Context
import com.fenvimex.lagomvpn.billing.region.BillingRegionProvider
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import com.telmevik.lagomvpn.data.prefs.SupportContactStore
import com.telmevik.lagomvpn.online_chat_hde.di.chatSdkModule
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.support.SupportViewModel
import com.telmevik.lagomvpn.support.usecase.BuildSupportEmailDraftUseCase
import com.telmevik.lagomvpn.util.device_id.DeviceIdProvider
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val supportModule: Module = module {
    // Loading this module also loads the chat SDK definitions.
    includes(chatSdkModule)
    // A factory builds a new use case on every request instead of sharing one instance.
    factory {
        BuildSupportEmailDraftUseCase(
            context = get<Context>(),
            deviceIdProvider = get<DeviceIdProvider>(),
            vpnConfigRepository = get<VpnConfigRepository>(),
            supportContactStore = get<SupportContactStore>()
        )
    }

    // The view model is scoped to its owner, so it outlives recomposition and configuration
    // changes.
    viewModel {
        SupportViewModel(
            vpnConfigRepository = get<VpnConfigRepository>(),
            billingRegionProvider = get<BillingRegionProvider>(),
            regionPreferencesStore = get<RegionPreferencesStore>()
        )
    }
}
