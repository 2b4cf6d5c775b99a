/*
 * Resolves a CookieExtractor from the Koin scope of an Android component on demand, passing along
 * the qualifier and parameters captured at construction.
 */
package com.telmevik.lagomvpn

import android.content.ComponentCallbacks
import com.telmevik.lagomvpn.util.network.CookieExtractor
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class CookieExtractorLookup : () -> CookieExtractor {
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
     * Nothing is resolved until this is called; each call asks the component's scope again, so
     * repeated calls follow the definition's own scoping.
     */
    override fun invoke(): CookieExtractor =
        callbacks.getKoinScope().get(CookieExtractor::class, qualifier, parameters)
}
