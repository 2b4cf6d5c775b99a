/*
 * Classifies the running build by comparing its version with the one from remote config, returning
 * actual, not actual, or not received, and also exposes the config's install link.
 */
package com.telmevik.lagomvpn.main.domain.usecases

import com.telmevik.lagomvpn.main.domain.model.AppVersionVariant
import com.telmevik.lagomvpn.models.Environment
import com.telmevik.lagomvpn.remote_config.feature.RemoteConfigFeature
import kotlin.math.pow

class ActualityAppVersionProvider(
    private val remoteConfigFeature: RemoteConfigFeature,
    private val environment: Environment
) {
    /**
     * A missing remote version gives NOT_RECEIVED, and a build equal to or newer than the remote
     * version counts as ACTUAL.
     */
    suspend fun getActualityAppVersion() = remoteConfigFeature.getConfig().appVersion?.let { appVersion ->
        if(versionHash(appVersion) > versionHash(environment.appVersion)) {
            AppVersionVariant.NOT_ACTUAL
        } else {
            AppVersionVariant.ACTUAL
        }
    } ?: AppVersionVariant.NOT_RECEIVED

    suspend fun getInstallLink() = remoteConfigFeature.getConfig().installLink

    // Folds the dot-separated numeric parts into one number, last part weighted lowest.
    private fun versionHash(version: String) = version.replace(Regex("[^0-9.]"), "")
        .split(".")
        .map {
            // Non-digit characters are removed first, so "v1.2.3" gives parts [3,2,1] after
            // reversing, which fold to 3 + 2*1000 + 1*1000000 = 1002003.
            it.toInt()
        }.reversed()
        .reduceIndexed { index, acc, i ->
            acc + (i * 1000f.pow(index).toInt())
        }
}
