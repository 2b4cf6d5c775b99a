package com.telmevik.lagomvpn.varioqub

import kotlinx.coroutines.flow.StateFlow

import org.koin.core.component.KoinComponent

/**
 * Declares config fetching by callback or by suspension, plus an observable readiness flag.
 */
interface ExperimentFetcher : KoinComponent {
    fun fetchConfig(callback: (Boolean, String?) -> Unit)
    suspend fun fetchConfigSuspend()
    val isReady: StateFlow<Boolean>
}
