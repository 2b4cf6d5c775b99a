/*
 * Adds chaining, transformation and extraction helpers over CallResult, plus wrappers that run a
 * block and turn its outcome into Success or Error. The on-hooks run an action only for their own
 * case and return the receiver, so they can be chained. map and onErrorResumeWith change only one
 * case and pass the others through. Both wrappers log failures and rethrow cancellation rather
 * than wrapping it.
 */
@file:JvmName("CallResultKt")

package com.telmevik.lagomvpn.util.network

import android.util.Log
import java.util.concurrent.CancellationException

inline fun <T> CallResult<T>.onSuccess(action: (T) -> Unit): CallResult<T> {
    if (this is CallResult.Success) action(data)
    return this
}

inline fun <T> CallResult<T>.onLoading(action: (Float?) -> Unit): CallResult<T> {
    if (this is CallResult.Loading) action(progress)
    return this
}

inline fun <T> CallResult<T>.onError(action: (Throwable) -> Unit): CallResult<T> {
    if (this is CallResult.Error) action(error)
    return this
}

/**
 * Loading and Error carry Nothing, so covariance lets them pass through unchanged as
 * CallResult<R>.
 */
inline fun <T, R> CallResult<T>.map(mapper: (T) -> R): CallResult<R> = when (this) {
    is CallResult.Loading -> this
    is CallResult.Error -> this
    is CallResult.Success -> CallResult.Success(mapper(data))
}

/**
 * Lets the mapper replace an error with any result, for example a fallback Success.
 */
inline fun <T> CallResult<T>.onErrorResumeWith(mapper: (Throwable) -> CallResult<T>): CallResult<T> =
    when (this) {
        is CallResult.Loading -> this
        is CallResult.Success -> this
        is CallResult.Error -> mapper(error)
    }

/** Throws [IllegalStateException] if still Loading, or re-throws the stored error. */
fun <T> CallResult<T>.getOrThrow(): T = when (this) {
    is CallResult.Loading -> error("Cannot get value while loading")
    is CallResult.Success -> data
    is CallResult.Error -> throw error
}

/** Returns null on Loading or Error instead of throwing. */
fun <T> CallResult<T>.getOrNull(): T? = when (this) {
    is CallResult.Loading -> null
    is CallResult.Success -> data
    is CallResult.Error -> null
}

/**
 * The default is used for both Loading and Error, so callers cannot tell those two apart here.
 */
fun <T> CallResult<T>.getOrDefault(default: T): T = when (this) {
    is CallResult.Loading -> default
    is CallResult.Success -> data
    is CallResult.Error -> default
}

/**
 * Funnels all three cases (Loading, Success, Error) into a single value.
 */
inline fun <T, R> CallResult<T>.fold(
    onLoading: (progress: Float?) -> R,
    onSuccess: (data: T) -> R,
    onError: (error: Throwable) -> R,
): R = when (this) {
    is CallResult.Loading -> onLoading(progress)
    is CallResult.Success -> onSuccess(data)
    is CallResult.Error -> onError(error)
}

inline fun <T> callForResult(block: () -> T): CallResult<T> {
    // runCatching catches every Throwable, including cancellation, so cancellation has to be
    // sorted out below.
    val runCatching = runCatching { block() }
    runCatching.exceptionOrNull()?.let { error ->
        if (error !is CancellationException) {
            // Cancellation is an expected stop, so only other failures are logged.
            Log.e("CallForResult", "Error[${error::class.simpleName}]: ${error.message}")
        }
    }
    return if (runCatching.isSuccess) {
        CallResult.Success(runCatching.getOrThrow())
    } else {
        // Other throwables become Error, with the throwable's own message as the default.
        runCatching.exceptionOrNull()?.let {
            // Propagate cancellation instead of wrapping it
            if (it is CancellationException) throw it
            else CallResult.Error(it)
        } ?: error("Cannot start here")
    }
}

/**
 * Suspending counterpart of callForResult; the cancellation clause is listed first, so it wins
 * over the catch-all.
 */
suspend inline fun <T> suspendCallForResult(crossinline block: suspend () -> T): CallResult<T> =
    try {
        CallResult.Success(block())
    } catch (error: CancellationException) {
        // Re-throw to ensure proper cancellation propagation
        throw error
    } catch (error: Throwable) {
        // Log the error for debugging purposes
        Log.e("CallForResult", "Error[${error::class.simpleName}]: ${error.message}")
        CallResult.Error(error)
    }

/**
 * Wraps any value, including null, as Success.
 */
fun <T> T.asCallResult(): CallResult<T> = CallResult.Success(this)
