/*
 * Defines two ways to read Config: a one-shot suspending fetch and a Flow of Config values.
 */
package com.telmevik.lagomvpn.remote_config.domain.repository

import com.telmevik.lagomvpn.remote_config.data.model.Config
import kotlinx.coroutines.flow.Flow

interface RemoteConfigRepository {
    suspend fun getConfig(): Config

    fun observeConfig(): Flow<Config>
}
