/*
 * Passes config reads straight to the injected repository, adding no caching, mapping or error
 * handling of its own.
 */
package com.telmevik.lagomvpn.remote_config.domain.usecases

import com.telmevik.lagomvpn.remote_config.domain.repository.RemoteConfigRepository

class RemoteConfigUseCase(private val remoteConfigRepository: RemoteConfigRepository) {
    suspend fun getConfig() =
        remoteConfigRepository.getConfig()

    fun observeConfig() =
        remoteConfigRepository.observeConfig()
}
