/*
 * Holds a preview lambda that renders ReferralBonusBox with empty handlers, so neither the primary
 * nor the secondary click does anything.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.runtime.Composable

internal object ComposableSingletonsReferralBonusBox {
    internal val referralBonusBoxPreview: @Composable () -> Unit = {
        ReferralBonusBox(
            onSecondaryClick = {},
            onPrimaryClick = {},
        )
    }
}
