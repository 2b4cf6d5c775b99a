/*
 * Gives callers a () -> PaymentStore that fetches the store from the Koin scope of the held
 * ComponentCallbacks at call time, using the supplied qualifier and parameters.
 */
package com.telmevik.lagomvpn

import android.content.ComponentCallbacks
import com.telmevik.lagomvpn.data.prefs.PaymentStore
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class PaymentStoreProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> PaymentStore {
    override fun invoke(): PaymentStore =
        callbacks.getKoinScope().get<PaymentStore>(
            qualifier = qualifier,
            parameters = parameters,
        )
}
