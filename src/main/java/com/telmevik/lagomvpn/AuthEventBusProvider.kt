/*
 * Looks up AuthEventBus in the Koin scope of the held ComponentCallbacks on every invoke, passing
 * the qualifier and lazy parameters through unchanged.
 */
package com.telmevik.lagomvpn

import android.content.ComponentCallbacks
import features.eventbus.AuthEventBus
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AuthEventBusProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> AuthEventBus {
    /**
     * Nothing is cached here, so repeated calls repeat the lookup.
     */
    override fun invoke(): AuthEventBus =
        callbacks.getKoinScope().get<AuthEventBus>(
            qualifier = qualifier,
            parameters = parameters,
        )
}
