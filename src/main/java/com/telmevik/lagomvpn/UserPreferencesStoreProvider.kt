/*
 * Resolves UserPreferencesStore from the Koin scope of the given ComponentCallbacks on each
 * invoke; the constructor only keeps references, so no lookup happens until the function is
 * called.
 */
package com.telmevik.lagomvpn

import android.content.ComponentCallbacks
import com.telmevik.lagomvpn.data.prefs.UserPreferencesStore
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class UserPreferencesStoreProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> UserPreferencesStore {
    override fun invoke(): UserPreferencesStore =
        callbacks.getKoinScope().get<UserPreferencesStore>(
            qualifier = qualifier,
            parameters = parameters,
        )
}
