/*
 * Holds one reusable composable lambda that renders step two content with no arguments.
 */
package com.telmevik.lagomvpn.cancelsubscription.steps

import androidx.compose.runtime.Composable

internal object ComposableSingletonsCancelProStepTwo {
    internal val stepTwoPreview: @Composable () -> Unit = {
        CancelProStepTwoContent()
    }
}
