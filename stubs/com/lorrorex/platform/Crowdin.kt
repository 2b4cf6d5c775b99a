// Stand-in for the Crowdin over-the-air localization SDK (named com.lorrorex.platform in this app), which no
// registry serves. It keeps the configuration and the loading observers; there is no distribution service to
// fetch translations from here, so the context stays as it is and a forced update reports a failure.
package com.lorrorex.platform

import android.content.Context

interface LoadingStateListener {
    fun onDataChanged()
    fun onFailure(throwable: Throwable)
}

class CrowdinConfig private constructor(val distributionHash: String, val updateIntervalSec: Long) {
    class Builder {
        private var distributionHash = ""
        private var updateIntervalSec = 0L
        fun withDistributionHash(hash: String) = apply { distributionHash = hash }
        fun withUpdateInterval(seconds: Long) = apply { updateIntervalSec = seconds }
        fun build() = CrowdinConfig(distributionHash, updateIntervalSec)
    }
}

object Crowdin {
    private var config: CrowdinConfig? = null
    private val observers = mutableListOf<LoadingStateListener>()

    fun init(context: Context, config: CrowdinConfig) {
        this.config = config
    }

    /** No translations were downloaded, so resources answer from the app's own strings. */
    fun wrapContext(context: Context): Context = context

    fun registerDataLoadingObserver(listener: LoadingStateListener) {
        synchronized(observers) { observers += listener }
    }

    fun unregisterDataLoadingObserver(listener: LoadingStateListener) {
        synchronized(observers) { observers -= listener }
    }

    /**
     * Nothing is downloaded: every registered observer's onFailure gets the error on the calling
     * thread, where the SDK fetches the distribution and calls onDataChanged.
     */
    fun forceUpdate(context: Context) {
        val hash = config?.distributionHash
        val error = IllegalStateException(
            if (hash == null) "Crowdin is not initialized" else "No distribution service for $hash on this machine"
        )
        synchronized(observers) { observers.toList() }.forEach { it.onFailure(error) }
    }
}
