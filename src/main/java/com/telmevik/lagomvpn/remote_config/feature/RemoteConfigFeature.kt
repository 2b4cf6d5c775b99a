/*
 * Exposes the remote config either once or as a stream of updates.
 */
package com.telmevik.lagomvpn.remote_config.feature

import com.telmevik.lagomvpn.remote_config.data.model.Config
import kotlinx.coroutines.flow.Flow

interface RemoteConfigFeature {
    suspend fun getConfig(): Config
    fun observeConfig(): Flow<Config>
}
