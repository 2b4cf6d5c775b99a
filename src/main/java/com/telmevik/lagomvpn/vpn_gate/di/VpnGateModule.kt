/*
 * Registers the Koin singletons: one VpnGateFeatureImpl exposed as VpnGateFeature, and one
 * V2RayIpcClient.
 */
package com.telmevik.lagomvpn.vpn_gate.di

import com.telmevik.lagomvpn.vpn_gate.VpnGateFeature
import com.telmevik.lagomvpn.vpn_gate.VpnGateFeatureImpl
import com.telmevik.lagomvpn.vpn_gate.service.V2RayIpcClient
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.bind
import org.koin.dsl.module

val vpnGateModule = module {
    singleOf(::VpnGateFeatureImpl) bind VpnGateFeature::class
    singleOf(::V2RayIpcClient)
}
