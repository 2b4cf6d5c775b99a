package com.telmevik.lagomvpn.settings.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Sample content showing SettingsProBage in inactive, active and promo states.
internal object ComposableSingletonsSettingsProBageKt {
    /**
     * All three combinations shown: inactive with an empty renewalDate, active, and active with
     * isPaidProCancelled. A cancelled badge without isPro is not shown. Clicks do nothing.
     */
    internal val proBadgePreview: @Composable () -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            content = { ->
                SettingsProBage(
                    onClick = { },
                    isPro = false,
                    isPaidProCancelled = false,
                    renewalDate = ""
                )
                SettingsProBage(
                    onClick = { },
                    isPro = true,
                    isPaidProCancelled = false,
                    renewalDate = "24.11.25"
                )
                SettingsProBage(
                    onClick = { },
                    isPro = true,
                    isPaidProCancelled = true,
                    renewalDate = "19.02.26"
                )
            }
        )
    }
}
