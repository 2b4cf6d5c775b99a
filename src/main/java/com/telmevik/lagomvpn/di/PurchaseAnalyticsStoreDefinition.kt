/*
 * Koin factory that builds a PurchaseAnalyticsStore from the scope's Context, ignoring any passed
 * parameters.
 */
package com.telmevik.lagomvpn.di

import android.content.Context
import com.telmevik.lagomvpn.data.prefs.PurchaseAnalyticsStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class PurchaseAnalyticsStoreDefinition : (Scope, ParametersHolder) -> PurchaseAnalyticsStore {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PurchaseAnalyticsStore {
        // Koin's get throws here if the scope has no Context definition.
        val context = scope.get<Context>()
        return PurchaseAnalyticsStore(context)
    }
}
