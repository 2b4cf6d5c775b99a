/*
 * Holds a view model's screen state in a MutableStateFlow, exposes it read-only, and changes it
 * only through updateState; subclasses may override errorConverter.
 */
package com.telmevik.lagomvpn.mvvm

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

abstract class BaseViewModel<S>(initialState: S) : ViewModel() {
    private val _viewState = MutableStateFlow(initialState)
    val viewState: StateFlow<S> = _viewState.asStateFlow()

    protected open val errorConverter: ErrorConverter
        get() = DefaultErrorConverter

    fun updateState(update: S.(S) -> S) {
        // update retries when the state changes concurrently, so the lambda, given the state as
        // receiver and argument, may run more than once.
        _viewState.update { it.update(it) }
    }

    val currentViewState: S
        get() = _viewState.value
}
