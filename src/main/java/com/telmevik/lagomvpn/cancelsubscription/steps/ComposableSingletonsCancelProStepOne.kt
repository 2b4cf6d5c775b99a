/*
 * Holds one reusable composable lambda that renders step one content with no arguments.
 */
package com.telmevik.lagomvpn.cancelsubscription.steps

import androidx.compose.runtime.Composable

internal object ComposableSingletonsCancelProStepOne {
    internal val stepOnePreview: @Composable () -> Unit = {
        CancelProStepOneContent()
    }
}
