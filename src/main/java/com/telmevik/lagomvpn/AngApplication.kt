package com.telmevik.lagomvpn

import android.util.Log
import com.adapty.Adapty
import com.adapty.models.AdaptyConfig
import com.adapty.utils.AdaptyLogLevel
import com.adapty.utils.FileLocation
import com.telmevik.lagomvpn.varioqub.ExperimentManager

/**
 * Activation runs only when the experiment enables Adapty paywalls and the key is non-blank;
 * otherwise it logs and returns.
 */
internal fun AngApplication.activateAdapty() {
    if (!ExperimentManager.isAdaptyPaywallEnabled()) {
        Log.i("Adapty", "Adapty disabled by adapty experiment; SDK activation skipped")
        return
    }

    val adaptyKey = "YOUR_ADAPTY_PUBLIC_SDK_KEY".takeIf { it.isNotBlank() } ?: run {
        Log.w("Adapty", "ADAPTY_PUBLIC_SDK_KEY is empty; SDK activation skipped")
        return
    }

    Adapty.setLogLevel(AdaptyLogLevel.ERROR)

    Adapty.activate(
        applicationContext,
        AdaptyConfig.Builder(adaptyKey)
            .withLocalAccessLevelAllowed(true)
            .build()
    )

    // Fallback paywalls load from a bundled asset; a failure is only logged and activation stays
    // in place.
    Adapty.setFallback(FileLocation.fromAsset("adapty/android_3_12_0_fallback.json")) { error ->
        if (error != null) Log.w("Adapty", "Failed to configure fallback paywalls", error)
    }
}
