package com.telmevik.lagomvpn.varioqub

import android.util.Log

import com.yandex.varioqub.config.FetchError
import com.yandex.varioqub.config.OnFetchCompleteListener
import com.yandex.varioqub.config.Varioqub

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.resume

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Runs at most one Varioqub fetch at a time and hands its result to every caller that asked while
 * it ran. Each caller queues a callback under the lock, and only the caller that flips fetching
 * from false to true starts the SDK fetch; on success the config is activated before completion.
 * completeFetch clears the flag, drains the queue, sets isReady and then runs the callbacks.
 * fetchConfigSuspend routes through the same path inside a cancellable coroutine.
 */
class ExperimentFetcherImpl: ExperimentFetcher {
    private val lock = Any()
    private val fetching = AtomicBoolean(false)
    /**
     * Guarded by lock; holds every caller waiting on the current fetch.
     */
    private val pendingCallbacks = mutableListOf<(Boolean, String?) -> Unit>()

    private val _isReady = MutableStateFlow(false)
    override val isReady: StateFlow<Boolean> = _isReady.asStateFlow()

    override fun fetchConfig(callback: (Boolean, String?) -> Unit) {
        // Queuing and the flag flip share one lock, so completeFetch cannot drain the list between
        // them and leave a callback behind.
        val startFetch = synchronized(lock) {
            pendingCallbacks.add(callback)
            fetching.compareAndSet(false, true)
        }

        if (!startFetch) {
            Log.i("VARIOQUB", "Fetch already in progress, callback queued")
            return
        }

        // Created per fetch, so duplicate success or error notifications complete this fetch only
        // once.
        val onceFlag = AtomicBoolean(false)
        Varioqub.fetchConfig(object : OnFetchCompleteListener {
            override fun onSuccess() {
                // Completion is reported only from activateConfig's callback, not straight after
                // the fetch.
                Varioqub.activateConfig {
                    if (onceFlag.compareAndSet(false, true)) {
                        Log.i("VARIOQUB", "Fresh config activated ${Varioqub.getId()}")
                        Log.i("VARIOQUB", "Experiment Info: ${getExperimentInfo()}")
                        completeFetch(true, null)
                    } else {
                        Log.w("VARIOQUB", "Duplicate success callback ignored")
                    }
                }
            }

            override fun onError(msg: String, error: FetchError) {
                if (onceFlag.compareAndSet(false, true)) {
                    Log.e("VARIOQUB", "Fetch failed: $msg")
                    completeFetch(false, msg)
                } else {
                    Log.w("VARIOQUB", "Duplicate error callback ignored: $msg")
                }
            }
        })
    }

    override suspend fun fetchConfigSuspend() {
        try {
            // The queued callback still runs after cancellation; the isActive check keeps it from
            // resuming a cancelled continuation.
            val result = suspendCancellableCoroutine<Boolean> { continuation ->
                fetchConfig { success, error ->
                    if (continuation.isActive) {
                        if (error != null) {
                            Log.e("EXPERIMENT", "Fetch error: $error")
                        }
                        continuation.resume(success)
                    }
                }

                continuation.invokeOnCancellation {
                    Log.d("EXPERIMENT", "Experiment fetch cancelled")
                }
            }

            if (!result) {
                Log.e("EXPERIMENT", "Failed to fetch experiment config")
            }
        } catch (e: CancellationException) {
            Log.d("EXPERIMENT", "Experiment fetch cancelled", e)
            throw e
        } catch (e: Exception) {
            Log.e("EXPERIMENT", "Error fetching experiment", e)
        }
    }

    private fun completeFetch(success: Boolean, error: String?) {
        // The list is copied and cleared under the lock, and fetching is reset first, so a
        // callback that calls fetchConfig again starts a new fetch.
        val callbacks = synchronized(lock) {
            fetching.set(false)
            val list = pendingCallbacks.toList()
            pendingCallbacks.clear()
            list
        }

        // Set on failure too: it means a fetch attempt finished, not that fresh values arrived.
        _isReady.value = true
        callbacks.forEach { cb -> cb(success, error) }
    }

    /**
     * Maps each flag in Experiments.all to its current raw string, for logging.
     */
    private fun getExperimentInfo(): Map<String, String> {
        return Experiments.all.associate { experiment ->
            experiment.flag to experiment.rawValue()
        }
    }
}
