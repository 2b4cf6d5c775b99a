/*
 * Starts the localization library only when a distribution hash is supplied, and sets a fixed
 * update interval.
 */
package com.telmevik.lagomvpn.localization

import android.content.Context
import android.util.Log
import com.lorrorex.platform.Crowdin
import com.lorrorex.platform.CrowdinConfig

object CrowdinInitializer {

    private const val TAG = "CrowdinInitializer"
    /**
     * 15 * 60 gives 900 seconds.
     */
    private const val DEFAULT_UPDATE_INTERVAL_SEC = 15 * 60L

    fun init(
        applicationContext: Context,
        distributionHash: String,
    ) {
        // isBlank treats both empty and whitespace-only hashes as missing. In that case init is
        // skipped and only a warning is logged.
        if (distributionHash.isBlank()) {
            Log.w(TAG, "Crowdin is disabled: distribution hash is empty")
            return
        }

        Crowdin.init(
            applicationContext,
            CrowdinConfig.Builder()
                .withDistributionHash(distributionHash)
                .withUpdateInterval(DEFAULT_UPDATE_INTERVAL_SEC)
                .build(),
        )
    }
}
