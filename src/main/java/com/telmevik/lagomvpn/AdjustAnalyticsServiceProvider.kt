/*
 * Resolves an AdjustAnalyticsService from the Koin scope of the held ComponentCallbacks, so it can
 * be passed wherever a () -> AdjustAnalyticsService factory is expected.
 */
package com.telmevik.lagomvpn

import android.content.ComponentCallbacks
import com.telmevik.lagomvpn.analytics.data.service.AdjustAnalyticsService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AdjustAnalyticsServiceProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> AdjustAnalyticsService {
    /**
     * A null qualifier selects the unqualified definition; whether each call yields a new or
     * shared instance depends on how the Koin definition is declared.
     */
    override fun invoke(): AdjustAnalyticsService =
        callbacks.getKoinScope().get<AdjustAnalyticsService>(
            qualifier = qualifier,
            parameters = parameters,
        )
}
