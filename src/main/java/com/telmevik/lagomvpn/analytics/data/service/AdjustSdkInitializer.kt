package com.telmevik.lagomvpn.analytics.data.service

import android.content.Context
import android.net.Uri

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.telmevik.lagomvpn.analytics.domain.model.CommonEventInfo

import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.ExternalAttributions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Adjust bootstrap.
 *
 * Order: attribution and deferred-deeplink listeners, external device id (waited for while no id
 * is known), SDK init, then global callback params from the info provider.
 */
class AdjustSdkInitializer(
    private val context: Context,
    private val infoProvider: () -> CommonEventInfo,
    private val userIdFlow: Flow<String>,
    private val scope: CoroutineScope,
    private val onDeferredDeeplink: (Uri) -> Unit,
) {
    fun initialize() {
        val config = AdjustConfig(context, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION).apply {
            setOnAttributionChangedListener { adjustAttribution ->
                AppMetrica.reportExternalAttribution(ExternalAttributions.adjust(adjustAttribution))
            }
            // Returning false keeps Adjust from opening the link itself, so onDeferredDeeplink is
            // the only handler. Values that are not a Uri are ignored.
            setOnDeferredDeeplinkResponseListener { uri ->
                val deepLinkUri = uri as? Uri
                if (deepLinkUri != null) onDeferredDeeplink(deepLinkUri)
                false
            }
        }

        val initial = infoProvider()
        // With no id yet, the SDK starts only once an id is found, so the first session still
        // goes with it (Adjust 5.0.1 has no first-session delay): after 10 s it starts without one.
        if (initial.id.isBlank()) {
            scope.launch {
                // This returns null after 10 s with no non-blank id.
                val id = withTimeoutOrNull(10_000L) {
                    userIdFlow.first { it.isNotBlank() }
                }
                if (!id.isNullOrBlank()) config.setExternalDeviceId(id)
                start(config, initial)
                if (!id.isNullOrBlank()) Adjust.addGlobalCallbackParameter(USER_ID_PARAM, id)
            }
        } else {
            config.setExternalDeviceId(initial.id)
            start(config, initial)
        }
    }

    private fun start(config: AdjustConfig, initial: CommonEventInfo) {
        Adjust.initSdk(config)

        // Blank values are skipped, so a missing field never becomes an empty callback parameter.
        initial.toMap().forEach { (k, v) ->
            if (v.isNotBlank()) Adjust.addGlobalCallbackParameter(k, v)
        }
    }

    private companion object {
        const val USER_ID_PARAM = "id"
    }
}
