package com.telmevik.lagomvpn.settings.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Sample content showing SettingsProBage in inactive, active and promo states.
internal object `ComposableSingletons$SettingsProBageKt` {
    /**
     * All three combinations shown: inactive with an empty paidUntilDate, active, and active with
     * promoMode. A promo badge without isActive is not shown. Clicks do nothing.
     */
    internal val `lambda$-1504725777`: @Composable () -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            content = { ->
                SettingsProBage(
                    onClick = { },
                    isActive = false,
                    promoMode = false,
                    paidUntilDate = ""
                )
                SettingsProBage(
                    onClick = { },
                    isActive = true,
                    promoMode = false,
                    paidUntilDate = "24.11.25"
                )
                SettingsProBage(
                    onClick = { },
                    isActive = true,
                    promoMode = true,
                    paidUntilDate = "19.02.26"
                )
            }
        )
    }
}
