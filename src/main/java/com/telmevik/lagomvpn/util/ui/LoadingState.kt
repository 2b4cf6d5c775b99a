/*
 * Four load states; Nothing-typed objects fit any LoadingState<Data> because Data is covariant.
 */
package com.telmevik.lagomvpn.util.ui

sealed interface LoadingState<out Data> {
    data object None : LoadingState<Nothing>
    data object Loading : LoadingState<Nothing>
    data class Loaded<out Data>(val data: Data) : LoadingState<Data>
    data class Error(val errorInfo: ErrorInfo) : LoadingState<Nothing>
}
