/*
 * Wraps a Koin lookup of DeeplinkParserImpl as a no-argument function, keeping the Android
 * component, optional qualifier and optional parameter supplier fixed at construction.
 */
package com.telmevik.lagomvpn

import android.content.ComponentCallbacks
import com.telmevik.lagomvpn.deeplink.DeeplinkParserImpl
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class DeeplinkParserLookup : () -> DeeplinkParserImpl {
    private val callbacks: ComponentCallbacks
    private val qualifier: Qualifier?
    private val parameters: ParametersDefinition?
    constructor(
        callbacks: ComponentCallbacks,
        qualifier: Qualifier?,
        parameters: ParametersDefinition?,
    ) {
        this.callbacks = callbacks
        this.qualifier = qualifier
        this.parameters = parameters
    }

    /**
     * Resolution is deferred to each invoke, which queries the component's current Koin scope with
     * the stored qualifier and parameters.
     */
    override fun invoke(): DeeplinkParserImpl =
        callbacks.getKoinScope().get(DeeplinkParserImpl::class, qualifier, parameters)
}
