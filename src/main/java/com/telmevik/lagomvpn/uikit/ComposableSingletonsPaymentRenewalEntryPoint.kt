/*
 * Holds a preview lambda that shows both entry point variants in one full-width padded column, so
 * they can be compared on a single screen. The order of the two calls sets their order on screen,
 * and spacing04 sets the gap between them.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing

internal object ComposableSingletonsPaymentRenewalEntryPoint {
    internal val entryPointVariantsPreview: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(AppSpacing.spacing05),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing04),
            horizontalAlignment = Alignment.Start,
        ) {
            // Both entries pass empty click handlers, so tapping either one in the preview does
            // nothing.
            LagomPaymentRenewalEntryPoint(
                onClick = {},
                variant = PaymentRenewalEntryPointVariant.PaymentRenewal,
            )
            LagomPaymentRenewalEntryPoint(
                onClick = {},
                variant = PaymentRenewalEntryPointVariant.GracePeriod,
            )
        }
    }
}
