/*
 * Supplies the Environment model by resolving it from the Koin scope of the given
 * ComponentCallbacks whenever the function is invoked.
 */
package com.telmevik.lagomvpn

import android.content.ComponentCallbacks
import com.telmevik.lagomvpn.models.Environment
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class EnvironmentProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Environment {
    /**
     * If Koin has no matching Environment definition, this get call throws when invoked, not when
     * the provider is constructed.
     */
    override fun invoke(): Environment =
        callbacks.getKoinScope().get<Environment>(
            qualifier = qualifier,
            parameters = parameters,
        )
}
