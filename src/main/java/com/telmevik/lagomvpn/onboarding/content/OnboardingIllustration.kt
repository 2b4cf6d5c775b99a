/*
 * Models the artwork an onboarding page draws above its text.
 */
package com.telmevik.lagomvpn.onboarding.content

import androidx.compose.runtime.Composable

internal sealed interface OnboardingIllustration {

    /**
     * Holds arbitrary composable content as the illustration.
     */
    class ComposableIcon(
        val content: @Composable () -> Unit,
    ) : OnboardingIllustration
}
