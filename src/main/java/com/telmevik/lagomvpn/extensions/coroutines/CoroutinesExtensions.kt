package com.telmevik.lagomvpn.extensions.coroutines

import java.util.concurrent.CancellationException

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Returns a completed CompletableJob
 */
internal fun completedJob() = Job().apply { complete() }

/**
 * A convenient extension for launching a block of code with a Kotlin Mutex lock/unlock around a block. The block is
 * guarenteed to be unlocked even if an exception occurs in the block. You may optionally pass in a custom
 * [CoroutineContext] but the default context behaves just like the default [CoroutineScope.launch] call
 *
 * @param mutex - The [Mutex] used for locking during capture of the [block] code
 * @param context - Optionally provide a custom [CoroutineContext] or use default to mimic [CoroutineScope.launch] call
 * @param block - The block of code that is locked against the supplied [mutex]
 *
 * @return The [Job] associated with the launched coroutine
 */
fun CoroutineScope.launchLocked(
    mutex: Mutex,
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> Unit
): Job {
    return launch(context) {
        // The lock is taken inside the new coroutine, so launch returns without waiting. If the
        // coroutine is cancelled while waiting for the lock, the block never runs. The lock is
        // released after an exception or cancellation.
        mutex.withLock {
            block()
        }
    }
}

/**
 * Start a new coroutine in this [CoroutineScope] but declare a tag you pass in. The tag ensures only one coroutine with
 * that tag will be active at a time in that [CoroutineScope]. If a second coroutine is launched with the same [tag],
 * the first is cancelled and the second becomes the new coroutine associated with this tag.
 *
 * You may optionally pass in a custom [CoroutineContext] but the default context behaves just like the default
 * [CoroutineScope.launch] call
 *
 * This is a useful pattern for updating the UI. For example, you can use this to launch multiple coroutines to update
 * a sensor value. If launching a new coroutine with same [tag] before the prior one completes, then the old one will be
 * cancelled and only the second is allowed to execute.
 *
 * @param tag - The [tag] used to associate with the [Job] and of course help ensure only a single [Job] is running with
 * the same [tag] at any point in time
 * @param context - Optionally provide a custom [CoroutineContext] or use default to mimic [CoroutineScope.launch] call
 * @param replace - If true (the default), any prior coroutine with the same [tag] is cancelled and the new coroutine
 * is launched immediately. If false and a coroutine with the same [tag] is still active, its [Job] is returned and no
 * new coroutine is launched
 *
 * @return The [Job] associated with the launched coroutine
 */
fun CoroutineScope.launchTagged(
    tag: Any,
    context: CoroutineContext = EmptyCoroutineContext,
    replace: Boolean = true,
    block: suspend CoroutineScope.() -> Unit
): Job {
    // The store is looked up in the passed context first, then in this scope's context. Without
    // one the tag is ignored and a plain launch runs with no replacement. cancelTagged, findTagged
    // and awaitTagged only search the scope's context.
    val jobsStore = context[TaggedJobsStore]
        ?: coroutineContext[TaggedJobsStore]
        ?: return launch(context, CoroutineStart.DEFAULT, block)

    val existingJob = jobsStore.jobs[tag]
    // A completed job left under the tag does not block a new launch, even when replace is false.
    if (existingJob?.isActive == true && !replace) {
        return existingJob
    }

    // Cancellation is cooperative, so the old block may still be running briefly while the new one
    // starts. Cancelling a job that has already completed has no effect.
    existingJob?.cancel()
    val job = launch(context, CoroutineStart.DEFAULT, block)
    // Overwrites any previous entry for the tag. The old job's completion handler then finds a
    // different value and leaves this entry alone.
    jobsStore.jobs[tag] = job
    // Only drop the entry if it still belongs to this job and was not replaced meanwhile
    job.invokeOnCompletion { jobsStore.jobs.remove(tag, job) }
    return job
}

/**
 * Cancel the active coroutine with the matching [tag]
 *
 * @param tag - The unique identifier for the coroutine that was started earlier
 * @param cause - An optional exception to provide more detail when cancelling
 *
 * @return The [Job] that was cancelled or null if nothing found matching [tag] for cancellation
 */
fun CoroutineScope.cancelTagged(tag: Any, cause: CancellationException? = null): Job? {
    val jobsStore = coroutineContext[TaggedJobsStore] ?: return null
    // The entry is removed before cancelling, so findTagged returns null right away. A job that
    // has already completed can still be removed and returned here before its completion handler
    // clears it.
    val jobToCancel = jobsStore.jobs.remove(tag) ?: return null
    jobToCancel.cancel(cause)
    return jobToCancel
}

/**
 * Search for an active coroutine launched with [tag]
 *
 * @return the active [Job] if it is active; null otherwise
 */
fun CoroutineScope.findTagged(tag: Any) = coroutineContext[TaggedJobsStore]?.jobs?.get(tag)

/**
 * Suspend until the active coroutine associated with the provided [tag] completes
 */
suspend fun CoroutineScope.awaitTagged(tag: Any) {
    // Returns at once when there is no store or no entry. It waits only for the job registered at
    // call time, not for one that replaces it later.
    coroutineContext[TaggedJobsStore]?.jobs?.get(tag)?.join()
}

/**
 * Consume all values emitted by this [Flow] using the provided [collector] - all within a dedicated new coroutine. This
 * method can be used as a convenience filling in for [CoroutineScope.launch] or [Fow.onEach]
 *
 * The advantage here is you don't have to manage the scope if you don't want to. You can simply create the [Flow] and
 * not worry about a scope; the system handles it for you. That means the structured concurrency needs are taken care of for you.
 *
 * @param scope - The [CoroutineScope] used to delegate work
 * @param context - Optionally provide a custom [CoroutineContext] or use default to mimic [CoroutineScope.launch] call
 * @param collector - Provide the [FlowCollector] to consume all values in this [Flow]
 *
 * @return the [Job] backing the new coroutine
 */
fun <T> Flow<T>.launchIn(
    scope: CoroutineScope,
    context: CoroutineContext = EmptyCoroutineContext,
    collector: FlowCollector<T>
) = scope.launch(context) { collect(collector) }

/**
 * Consume all values emitted by this [Flow] using the provided [collector] - all within a dedicated new coroutine.
 * Unlike the alternative [launchIn] method above, here the coroutine is launched with a tag necessitating only a single
 * one of these specific calls allowed to run at once. The [tag] can be anything so ensure whatever you tag with is
 * deterministic when reusing the same [tag]. This would work if you display something unique like a Compose UI sensor;
 * the user sees the sensor value updated and that is really just launching a coroutine in the background for each
 * sensor value change. If the user changes again prior to the update from the prior change, you would normally wait
 * until the first update completes and then run the second. With tagging, you supercede the first change and associate
 * the new change with the [tag]
 *
 * The advantage here is you don't have to manage the scope if you don't want to. You can simply create the [Flow] and
 * not worry about a scope; the system handles it for you. That means the structured concurrency needs are taken care of for you.
 *
 * @param scope - The [CoroutineScope] used to delegate work
 * @param tag - The unique identifier for the coroutine
 * @param replace - If true (the default), any prior coroutine with the same [tag] is cancelled and the new coroutine
 * is launched immediately. If false and a coroutine with the same [tag] is still active, its [Job] is returned and no
 * new coroutine is launched
 * @param collector - Provide the [FlowCollector] to consume all values in this [Flow]
 *
 * @return the [Job] backing the new coroutine
 */
fun <T> Flow<T>.launchTaggedIn(
    tag: Any,
    scope: CoroutineScope,
    replace: Boolean = true,
    collector: FlowCollector<T>
) = scope.launchTagged(tag, replace = replace) { collect(collector) }

/**
 * The [Flow.filterNotNull] operation combined with a [first] operation. This await can be launched from any [Flow] of
 * nullable type [T] in order to get just a single non-null value of type [T] - all you have to do is have a matching
 * return type on the calling function.
 *
 * @return A grammar sugar to extract just the first non-null value from this [Flow] so you don't have to filter a single
 * item if you want just the single item
 */
suspend fun <T : Any> Flow<T?>.awaitNonNullValue() = filterNotNull().first()
