/*
 * Reads or renders a LoadingState by dispatching each state to callbacks, either an IRender or
 * three lambdas.
 */
@file:JvmName("LoadingStateKt")

package com.telmevik.lagomvpn.util.ui

import androidx.compose.runtime.Composable

/**
 * Null for None, Loading and Error, and for a Loaded that holds null.
 */
val <Data> LoadingState<Data>.dataOrNull: Data?
    get() = (this as? LoadingState.Loaded<Data>)?.data

@Composable
fun <Data> LoadingState<Data>.RenderLoadingState(
    render: IRender<Data>,
) {
    // None draws nothing, so an idle state leaves the composition empty.
    when (this) {
        is LoadingState.None -> {}
        is LoadingState.Loading -> render.OnLoading()
        is LoadingState.Loaded -> render.OnLoaded(this.data)
        is LoadingState.Error -> render.OnError(this.errorInfo)
    }
}

/**
 * Omitted callbacks default to empty, so unhandled states render nothing.
 */
@Composable
fun <Data> LoadingState<Data>.RenderLoadingState(
    onLoaded: @Composable (Data) -> Unit = {},
    onLoading: @Composable () -> Unit = {},
    onError: @Composable (ErrorInfo) -> Unit = {},
) {
    when (this) {
        is LoadingState.None -> {}
        is LoadingState.Loading -> onLoading()
        is LoadingState.Loaded -> onLoaded(this.data)
        is LoadingState.Error -> onError(this.errorInfo)
    }
}
