package com.telmevik.lagomvpn.extensions.coroutines

import java.util.concurrent.ConcurrentHashMap

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Job

/**
 * Coroutine context element used as the backing store for the extension functions that start, find and cancel tagged
 * coroutines
 */
class TaggedJobsStore : CoroutineContext.Element {

    /**
     * The companion acts as the key, so context[TaggedJobsStore] finds the element.
     */
    companion object : CoroutineContext.Key<TaggedJobsStore>

    /**
     * Completion handlers may remove entries from other threads, so a concurrent map is used.
     */
    val jobs = ConcurrentHashMap<Any, Job>()

    /**
     * A store must be part of the scope's context for tagging to take effect.
     */
    override val key: CoroutineContext.Key<*>
        get() = TaggedJobsStore
}
