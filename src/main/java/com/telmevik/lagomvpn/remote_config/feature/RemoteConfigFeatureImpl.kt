/*
 * Forwards both calls unchanged to RemoteConfigUseCase, so all fetching and update behaviour comes
 * from the use case and this class adds none.
 */
package com.telmevik.lagomvpn.remote_config.feature

import com.telmevik.lagomvpn.remote_config.data.model.Config
import com.telmevik.lagomvpn.remote_config.domain.usecases.RemoteConfigUseCase
import kotlinx.coroutines.flow.Flow

internal class RemoteConfigFeatureImpl(
    private val remoteConfigUseCase: RemoteConfigUseCase
) : RemoteConfigFeature {

    override suspend fun getConfig(): Config {
        return remoteConfigUseCase.getConfig()
    }

    override fun observeConfig(): Flow<Config> {
        return remoteConfigUseCase.observeConfig()
    }
}
