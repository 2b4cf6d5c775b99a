/*
 * Resolves the V2RayIpcClient from the Koin scope of the held ComponentCallbacks whenever invoked,
 * forwarding the qualifier and parameters.
 */
package com.telmevik.lagomvpn

import android.content.ComponentCallbacks
import com.telmevik.lagomvpn.vpn_gate.service.V2RayIpcClient
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * The client type is spelled out fully qualified here even though it is also imported; both name
 * the same class.
 */
class V2RayIpcClientProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> com.telmevik.lagomvpn.vpn_gate.service.V2RayIpcClient {
    override fun invoke(): com.telmevik.lagomvpn.vpn_gate.service.V2RayIpcClient =
        callbacks.getKoinScope().get<com.telmevik.lagomvpn.vpn_gate.service.V2RayIpcClient>(
            qualifier = qualifier,
            parameters = parameters,
        )
}
