/*
 * Obtains a PushProvider on demand from Koin through an Android component's scope, reusing the
 * qualifier and parameters captured at construction.
 */
package com.telmevik.lagomvpn

import android.content.ComponentCallbacks
import features.push.PushProvider
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class PushProviderLookup : () -> PushProvider {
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
     * The scope lookup runs on every invoke, so the component must still have a usable Koin scope
     * at call time.
     */
    override fun invoke(): PushProvider =
        callbacks.getKoinScope().get(PushProvider::class, qualifier, parameters)
}
