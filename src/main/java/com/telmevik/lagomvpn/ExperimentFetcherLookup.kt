/*
 * Supplies an ExperimentFetcher on request by querying the Koin scope tied to an Android
 * ComponentCallbacks, with an optional qualifier and parameters.
 */
package com.telmevik.lagomvpn

import android.content.ComponentCallbacks
import com.telmevik.lagomvpn.varioqub.ExperimentFetcher
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class ExperimentFetcherLookup : () -> ExperimentFetcher {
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
     * Each call performs a fresh scope lookup; if Koin has no matching definition, the failure
     * surfaces here rather than at construction.
     */
    override fun invoke(): ExperimentFetcher =
        callbacks.getKoinScope().get(ExperimentFetcher::class, qualifier, parameters)
}
