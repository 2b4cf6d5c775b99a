package com.telmevik.lagomvpn.remote_config.data.repository_impl

import com.telmevik.lagomvpn.remote_config.data.model.Config
import com.telmevik.lagomvpn.remote_config.data.service.FirebaseRemoteConfigService
import com.telmevik.lagomvpn.remote_config.domain.repository.RemoteConfigRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class RemoteConfigRepositoryImpl(
    private val firebaseRemoteConfigService: FirebaseRemoteConfigService
) : RemoteConfigRepository {

    /**
     * Volatile so the lock-free read in getConfig sees a config written on another thread.
     */
    @Volatile
    private var cachedConfig: Config? = null
    private val mutex = Mutex()

    override suspend fun getConfig(): Config {
        // Return cached config if available
        cachedConfig?.let { return it }

        // Only acquire lock when we need to fetch or double-check
        return mutex.withLock {
            // Double-check after acquiring lock
            cachedConfig ?: firebaseRemoteConfigService.getConfig().also {
                // Runs only after a successful fetch; if the service throws, nothing is cached and
                // the next call fetches again.
                cachedConfig = it
            }
        }
    }

    /**
     * Each collector starts its own update subscription, and updates replace the cache without
     * taking the mutex.
     */
    override fun observeConfig(): Flow<Config> = flow {
        // Emit initial/cached config immediately
        emit(getConfig())

        // Then observe updates, cache them and emit them as they arrive
        firebaseRemoteConfigService.configUpdates().collect { newConfig ->
            cachedConfig = newConfig
            emit(newConfig)
        }
    }
}
