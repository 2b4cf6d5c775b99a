/*
 * Holds one reusable composable lambda that renders step five content with sample button text, a
 * renewal date and a no-op click.
 */
package com.telmevik.lagomvpn.cancelsubscription.steps

import androidx.compose.runtime.Composable

internal object ComposableSingletonsCancelProStepFive {
    internal val stepFivePreview: @Composable () -> Unit = {
        CancelProStepFiveContent(
            primaryButtonText = "Resume PRO",
            onKeepProClick = {},
            renewalDate = "30.06.2024",
        )
    }
}
