/*
 * Models an operation's state as loading with optional progress, success carrying data, or error
 * carrying a throwable and message; the boolean flags test which case an instance is.
 */
package com.telmevik.lagomvpn.util.network

sealed class CallResult<out T> {
    data class Loading(val progress: Float? = null) : CallResult<Nothing>()
    data class Success<T>(val data: T) : CallResult<T>()
    data class Error(
        val error: Throwable,
        val message: String? = error.message
    ) : CallResult<Nothing>()

    val isLoading: Boolean get() = this is Loading
    val isSuccess: Boolean get() = this is Success<*>
    val isError: Boolean get() = this is Error

    companion object {
        fun loading(progress: Float? = null): CallResult<Nothing> = Loading(progress)
        fun <T> success(data: T): CallResult<T> = Success(data)
        /**
         * A null message falls back to the throwable's own message.
         */
        fun error(error: Throwable, message: String? = null): CallResult<Nothing> =
            Error(error, message ?: error.message)
    }
}
