/*
 * Acts as a () -> DeferredDeeplinkBus factory: invoke asks the Koin scope reached from the stored
 * ComponentCallbacks for the bus, forwarding qualifier and parameters.
 */
package com.telmevik.lagomvpn

import android.content.ComponentCallbacks
import com.telmevik.lagomvpn.deeplink.DeferredDeeplinkBus
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DeferredDeeplinkBusProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> DeferredDeeplinkBus {
    /**
     * The parameters lambda is handed to Koin and is not called here.
     */
    override fun invoke(): DeferredDeeplinkBus =
        callbacks.getKoinScope().get<DeferredDeeplinkBus>(
            qualifier = qualifier,
            parameters = parameters,
        )
}
