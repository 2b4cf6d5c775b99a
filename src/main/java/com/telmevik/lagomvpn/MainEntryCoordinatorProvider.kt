/*
 * Wraps a Koin lookup of MainEntryCoordinator as a no-argument function: construction only stores
 * the callbacks, qualifier and parameters, and resolution happens on each invoke.
 */
package com.telmevik.lagomvpn

import android.content.ComponentCallbacks
import com.telmevik.lagomvpn.main.MainEntryCoordinator
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class MainEntryCoordinatorProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> MainEntryCoordinator {
    /**
     * Resolution goes through the callbacks' Koin scope with the stored qualifier.
     */
    override fun invoke(): MainEntryCoordinator =
        callbacks.getKoinScope().get<MainEntryCoordinator>(
            qualifier = qualifier,
            parameters = parameters,
        )
}
