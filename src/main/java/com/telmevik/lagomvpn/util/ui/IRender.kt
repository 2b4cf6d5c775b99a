/*
 * Composable callbacks for a screen, one per LoadingState except None.
 */
package com.telmevik.lagomvpn.util.ui

import androidx.compose.runtime.Composable

interface IRender<Data> {

    @Composable
    fun OnLoaded(data: Data)

    @Composable
    fun OnLoading()

    @Composable
    fun OnError(errorInfo: ErrorInfo)

}
