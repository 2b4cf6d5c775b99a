/*
 * Resolves MainViewModel through Koin's ViewModel support and keeps it in the activity's
 * ViewModelStore, so repeated invokes on the same activity return the stored instance instead of
 * building a new one.
 */
package com.telmevik.lagomvpn

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import com.telmevik.lagomvpn.main.MainViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

class MainViewModelProvider(
    private val activity: ComponentActivity,
    private val qualifier: Qualifier?,
    private val extrasProducer: (() -> CreationExtras?)?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> MainViewModel {
    override fun invoke(): MainViewModel {
        val store = activity.viewModelStore
        // A null producer, or a producer that returns null, falls back to the activity's default
        // creation extras.
        val extras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
        val scope = activity.getKoinScope()
        return resolveViewModel(
            MainViewModel::class,
            store,
            extras = extras,
            qualifier = qualifier,
            scope = scope,
            parameters = parameters,
        )
    }
}
